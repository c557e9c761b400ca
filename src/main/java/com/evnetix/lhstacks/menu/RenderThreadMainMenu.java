package com.evnetix.lhstacks.menu;

import static com.evnetix.lhstacks.engine.ScreenMetrics.screenHeight;
import static com.evnetix.lhstacks.engine.ScreenMetrics.screenWidth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Scroller;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.engine.AnalyticsEvents;
import com.evnetix.lhstacks.engine.AnimationBitmap;
import com.evnetix.lhstacks.engine.EngineUtils;
import com.evnetix.lhstacks.engine.GameView;
import com.evnetix.lhstacks.engine.Oscillator;
import com.evnetix.lhstacks.engine.Paints;
import com.evnetix.lhstacks.engine.Persistence;
import com.evnetix.lhstacks.engine.RenderThread;
import com.evnetix.lhstacks.engine.ResourcePool;
import com.evnetix.lhstacks.engine.Sprite;
import com.evnetix.lhstacks.engine.TimedInterpolator;
import com.evnetix.lhstacks.engine.EncryptedStorage;
import com.evnetix.lhstacks.engine.music.SoundEffects;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jbox2d.common.Vec2;

/**
 * Render thread for the main menu. It draws the scrolling title, the three swinging menu buttons,
 * the settings and about panel, and the coin share panel. All state is read and changed from frame
 * and gesture callbacks.
 */
public class RenderThreadMainMenu extends RenderThread {

	// Start background images (bottom to top)
	private WeakReference titleOverlay = null;
	private WeakReference titleUnderlay = null;
	private WeakReference pit = null;
	private WeakReference marshBlock = null;
	private WeakReference platform = null;
	private WeakReference optionsButton = null;
	private AnimationBitmap littleHappyDancer = null;
	private ArrayList menuSprites = new ArrayList();
	AdView adView = null;

	// Positioning variables
	private int scrollPos = 0;		
	private int titleTop = 0;
	private int dancerTop = 0;
	private int titleHeight = 0;
	private int blockSize = 0; 		// the base size of the blocks in the stacks
	private long lastScrollTick = SystemClock.elapsedRealtime();
	private int cycleIndex = 0;
	private int boardWidth = 0;
	private int boardHeight = 0;
	private boolean flip = true;

	// Interactivity variables
	private Rect optionsBounds = null; // the bounds of the options button
	private boolean aboutOpen = false;
	private boolean shareOpen = false;
	private RectF aboutPanel = null; // the rect of the panel that holds the clouds
	private RectF musicRect = null; // the rect of the music switch bounds
	private RectF analyticsRect = null; // the rect of the analytics switch bounds
	private RectF privacyButton = null;
	private RectF termsButton = null;
	private RectF textArea = null;
	private RectF sfxRect = null;
	private RectF vibrateRect = null;
	private Paint bitmapPaint = new Paint();
	private long lastTapTime = 0;

	/* TEXT PANEL VARIABLES */

	// Text
	StaticLayout aboutLayout = null;
	StaticLayout extraLayout = null; // drawn below the about text

	// Text scrolling
	private Scroller scroller = null;
	/**
	 * The about text can scroll at most 87.5% of the screen height past its top.
	 */
	private int maxScroll = (int)(0.875f * screenHeight);
	private int minScroll = 0;

	private Bitmap panelBitmap = null; // holds the tiled bitmap of the panel

	// Building the panel: boxes and shadows
	private WeakReference cloudTop = null;
	private WeakReference cloudLeft = null;
	private WeakReference cloudCorner = null;

	private WeakReference switchOnBig = null;
	private WeakReference switchOnSmall = null;
	private WeakReference switchOffBig = null;
	private WeakReference switchOffSmall = null;

	// Icons
	private WeakReference iconMusic = null;
	private WeakReference iconSfx = null;
	private WeakReference iconVibrate = null;
	private WeakReference tickIcon = null;

	private WeakReference loadingBitmap = null;

	private WeakReference bigCoin = null;
	private WeakReference shareButton = null;
	private WeakReference backButton = null;

	// Game screen transitions
	private TimedInterpolator introPitTicker = new TimedInterpolator();
	private TimedInterpolator introMarshTicker = new TimedInterpolator(); 

	// Menu interactive elements
	private Sprite playButton = null;
	private Sprite storyButton = null;
	private Sprite adventureButton = null;
	private Sprite fingerHint = null;

	// Sprite interactivity
	private Oscillator dancerWobble = new Oscillator();
	private boolean playPressed = false;
	private Oscillator batWobble = new Oscillator();
	private boolean storyPressed = false;
	private Oscillator bombWobble = new Oscillator();
	private boolean adventurePressed = false;
	private Oscillator coinSpin = new Oscillator();
	private Oscillator sharePanelTween = null;
	private Vec2 touchPoint = new Vec2();
	private long touchDownTime = 0;
	private long startTime = SystemClock.elapsedRealtime(); 
	private final long fingerHintDelay = 7000; // the time to wait before playing the hand slide animation
	private boolean loading = false;
	private long loadStartTime = 0;

	private boolean showFingerHint = true; // whether or not to show the finger demo at start of game

	/** Constructs a render thread.
	 */
	public RenderThreadMainMenu(SurfaceHolder holder, GameView view, int maxX, int minX, Object obj) {
		super(holder, view, maxX, minX, null);

		// The title is 1.2 screen heights tall. The scroll wraps when it has moved this far.
		this.titleHeight = (int)(screenHeight * 1.2f);
		this.blockSize = (int)(screenWidth * 0.0725f);
		this.titleTop = titleHeight;
		this.dancerTop = titleHeight - blockSize;
		this.boardWidth = (int)(screenWidth * 0.63f);
		this.boardHeight = (int)(screenWidth * 0.68f);

		titleOverlay = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.mainmenu_titleoverlay, (int)screenWidth, (int)(screenWidth * 1.6f), 2));
		titleUnderlay = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.mainmenu_titleunderlay, (int)screenWidth, (int)(screenWidth * 1.11f), 2));

		pit = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.mainmenu_pit, (int)(screenWidth * 0.27f), titleHeight, 2));
		marshBlock =  new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.block_marsh, (int)(screenWidth * 0.2f), (int)(screenWidth * 0.2f), 2));
		platform =  new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.mainmenu_platform, (int)(screenWidth * 0.351f), (int)(screenHeight * 0.145f), 2));

		littleHappyDancer = ResourcePool.loadAnimation(view.getResources(), R.drawable.littlehappy_dance_menu, 
				new Vec2((screenWidth * 0.75f) - ((float)(blockSize * 6) * 0.93510383f), (float)(dancerTop) - ((float)(blockSize * 4) * 0.93510383f)), // bottom left corner location
				(int)((float)(blockSize * 6) * 0.93510383f) , blockSize * 6, 2); // offset
		littleHappyDancer.setPosition((int)((screenWidth * 0.75f) - ((float)blockSize * 3) * 0.93510383f + (screenWidth * 0.10f)), (int)(screenHeight * 0.48f));

		loadingBitmap = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.load, (int)(screenWidth * 0.3f), (int)(screenWidth * 0.3f), 2));
		menuSprites.add(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.menubat, (int)(((Bitmap)platform.get()).getWidth() * 0.75f), (int)(((Bitmap)platform.get()).getWidth() * 0.26f * 0.75f), 2));
		menuSprites.add(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.menubomb, (int)(((Bitmap)platform.get()).getWidth() * 0.20f), (int)(((Bitmap)platform.get()).getWidth() * 1.4f * 0.20f), 2));

		optionsBounds = new Rect((int)(screenWidth * 0.85f), (int)(screenHeight * 0.9), (int)(screenWidth * 0.98f), (int)(screenHeight * 0.98f)); 
		aboutPanel = new RectF((int)(screenWidth * 0.10f), (int)(screenHeight * 0.14f), (int)(screenWidth * 0.90f), (int)(screenHeight * 0.86f));
		optionsButton = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.button_options, optionsBounds.width(), optionsBounds.height(), 2));

		playButton = new Sprite(new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.lollybutton, (int)(screenWidth * 0.25f), (int)(0.545f * screenWidth), 2)), (screenWidth * 0.1f), screenHeight - (0.41965f * screenWidth), 15);
		playButton.setTouchArea(0.00f, 0.00f, 1.00f, 0.40f);
		playButton.setAnchor(8);

		storyButton = new Sprite(new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.lollybutton_story, (int)(0.22f * screenWidth), (int)(0.4796f * screenWidth), 2)), (screenWidth * 0.1f), screenHeight - (0.41965f * screenWidth), -20); 
		storyButton.setTouchArea(0.00f, 0.00f, 1.00f, 0.40f); // these values represent percentage of width and height of bounding rectangle
		storyButton.setAnchor(8);

		adventureButton = new Sprite(new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.adventurebutton, (int)(0.25f * screenWidth), (int)(0.545f * screenWidth), 2)), (screenWidth * 0.1f), screenHeight - (0.41965f * screenWidth), 53);
		adventureButton.setTouchArea(0.00f, 0.00f, 1.00f, 0.50f);
		adventureButton.setAnchor(8);

		backButton = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.button_back, (int)(screenWidth * 0.20f), (int)(screenWidth * 0.20f), 2));
		shareButton = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.share, (int)(screenWidth * 0.20f), (int)(screenWidth * 0.20f), 2));

		littleHappyDancer.start();

		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);

		// Tiled cloud panel border bitmaps
		cloudLeft = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.cloud_border_left_section, (int)(0.08f * screenHeight * 1.893f), (int)(0.08f * screenHeight), 2));
		cloudTop = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.cloud_border_top_section, (int)(0.15f * screenWidth), (int)(0.15f * screenWidth * 1.618f), 2));
		cloudCorner = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.cloud_border_topleft_corner, (int)(0.15f * screenWidth), (int)(0.15f * screenWidth * 0.868f), 2));

		// Switches
		float padding = ((1.0f - (0.22f * 3) - (2 * 0.03f)) / 2);
		musicRect = new RectF(aboutPanel.left + (aboutPanel.width() * padding), aboutPanel.top + (aboutPanel.height() * 0.08f), aboutPanel.left + (padding * aboutPanel.width()) + (0.22f * aboutPanel.width()), aboutPanel.top + (aboutPanel.height() * 0.08f) + (0.22f * aboutPanel.width()));
		sfxRect = new RectF(musicRect.left + musicRect.width() + (0.03f * aboutPanel.width()), musicRect.top, musicRect.left + 2 * musicRect.width() + (0.03f * aboutPanel.width()), musicRect.bottom);
		vibrateRect = new RectF(sfxRect.left + sfxRect.width() + (0.03f * aboutPanel.width()), sfxRect.top, sfxRect.left + 2 * sfxRect.width() + (0.03f * aboutPanel.width()), sfxRect.bottom);
		analyticsRect = new RectF(musicRect.left, musicRect.bottom + 0.50f * musicRect.height(), musicRect.left + (0.1f * aboutPanel.width()), musicRect.bottom + 0.5f * musicRect.height() + (0.1f * aboutPanel.width()));

		// Legal buttons
		privacyButton = new RectF(vibrateRect.right - 1.35f * vibrateRect.width(), analyticsRect.top, vibrateRect.right, analyticsRect.top + 0.75f * analyticsRect.height()); 
		termsButton = new RectF(privacyButton);

		// Text area
		textArea = new RectF(musicRect.left, 0, vibrateRect.right, aboutPanel.height() - (2f * 0.08f * aboutPanel.height()) - (privacyButton.bottom - aboutPanel.top) - 0.25f * musicRect.height());
		linePaint.setColor(Color.argb(220, 138, 138, 138));
		textPaint = new TextPaint(linePaint);
		textPaint.setTextSize(0.045f * aboutPanel.width());
		textPaint.setAntiAlias(true);

		String build = "?";

		// If the package name is not found, the build shown stays "?".
		try {
			build = view.getContext().getPackageManager().getPackageInfo(view.getContext().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		} 

		aboutLayout = new StaticLayout("\nABOUT\n" + 
				"This is the free mini-game version of Little Happy: Return to Lollyland. The full version has 5 worlds "+
				"to explore, 100 hand crafted adventure-strategy levels, more characters, and fun tools like " +
				"jetpack and teleporter!\n\n"+
				"This game, its art, music, code, and concept, were created lovingly by Jordan Vale. Box2D Physics Engine by Casey Lorn, JBox2D Java port by Robin Hale.\n\n"+
				"ACKNOWLEDGEMENTS\n"+
				"I would not have been able to achieve the development of the Little Happy games without the emotional support and encouragement from my friends and family. "+
				"Special thanks to my parents Pat and Lee Vale, and Sam Morrow. "+
				"Thanks to Macklemore and Gaga for the being the motivation in my ears.\n\n" +

				"LEGAL\n"+
				"Little Happy Stacks and Little Happy: Return to Lollyland, copyright Jordan Vale and Sample Games Co 2013-2014. Please see studio.example/foss " +
				"for licenses of open source software used. By using this app you agree to the Terms of Service and Privacy Policy which can be viewed " +
				"by clicking the buttons above, or by visiting studio.example/lh/privacy or studio.example/lhs/tos.\n\n" +
				"Build version: "+build, textPaint, (int)textArea.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

		// This is empty, so drawing it adds nothing below the about text.
		extraLayout = new StaticLayout("", textPaint, (int)textArea.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		Context context = view.getContext().getApplicationContext();
		scroller = new Scroller(context);

		// Switches 
		switchOffBig = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.switch_off, (int)musicRect.width(), (int)musicRect.height(), 2));
		switchOnBig = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.switch_on, (int)musicRect.width(), (int)musicRect.height(), 2));
		switchOffSmall = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.switch_off_sml, (int)analyticsRect.width(), (int)analyticsRect.height(), 2));
		switchOnSmall = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.switch_on_sml, (int)analyticsRect.width(), (int)analyticsRect.height(), 2));

		// Icons
		iconSfx = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.icon_sfx, (int)(musicRect.width() * 0.64f), (int)((musicRect.width() * 0.64f) * 0.889f), 2));
		iconMusic = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.icon_music, (int)(musicRect.width() * 0.60f), (int)((musicRect.width() * 0.60f) * 0.857f), 2));
		iconVibrate = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.icon_vibrate, (int)(musicRect.width() * 0.50f), (int)((musicRect.width() * 0.60f) * 0.90f), 2));
		tickIcon = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.tick, (int)(analyticsRect.width()), (int)(analyticsRect.height()), 2));
	}


	/** Builds a bitmap cloud sprite border from the following 3 supplied bitmaps, a corner and a top/left part.
	 * The parts are each tiled along the supplied rect, using the nearest whole number of tiles.
	 * 
	 * @param rect The area the border should cover.
	 * @param corner The top left corner part of the bitmap. 
	 * @param topline The tile for the top and bottom edges.
	 * @param leftline The tile for the left and right edges.
	 * @return The bitmap border.
	 */
	private Bitmap buildTiledBorder(RectF rect, Bitmap corner, Bitmap topline, Bitmap leftline) {

		// Get the number of tiles
		int numTopLine = 0;
		int numLeftLine = 0;
		float width = rect.width();
		float height = rect.height();
		// Number of whole top tiles that fit between the two corners. It is rounded to the nearest
		// whole tile, so the built bitmap can be a little wider or narrower than the rect. For
		// example, a 500 px rect with 60 px corners and 40 px tiles gives 9.5 tiles. The fraction
		// is not above 0.5, so this rounds down to 9 tiles and a 480 px bitmap.
		float numWidth = (width - (2 *(corner.getWidth()))) / (float)topline.getWidth();
		int useWidth;
		if (numWidth % 1.0f > 0.5f) {
			numTopLine = (int)Math.ceil(numWidth);
			useWidth = (topline.getWidth() * numTopLine) + (2 * corner.getWidth());
		} else {
			numTopLine = (int)Math.floor(numWidth);
			useWidth = (topline.getWidth() * numTopLine) + (2 * corner.getWidth());
		}

		// The same nearest-whole-tile rounding for the left and right edges. The corner height is
		// subtracted twice, once for the top corner and once for the bottom one.
		float numHeight = (height - (2 *(corner.getHeight()))) / (float)leftline.getHeight();
		int useHeight;
		if (numHeight % 1.0f > 0.5f) {
			numLeftLine = (int)Math.ceil(numHeight);
			useHeight = (leftline.getHeight() * numLeftLine) + (2 * corner.getHeight());
		} else {
			numLeftLine = (int)Math.floor(numHeight);
			useHeight = (leftline.getHeight() * numLeftLine) + (2 * corner.getHeight());
		}

		// A rect smaller than its two corners gives a zero or negative size. Bitmap.createBitmap
		// throws on sizes below 1, so the size is clamped to at least 1 px.
		if (useWidth < 1) useWidth = 1;
		if (useHeight < 1) useHeight = 1;

		Bitmap bitmap = Bitmap.createBitmap(useWidth, useHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// Draw the top left corner
		canvas.drawBitmap(corner, 0, 0, bitmapPaint);

		// Draw the left line, and a horizontally flipped copy on the right side
		for (int i = 0; i < numLeftLine; i++) {
			canvas.drawBitmap(leftline, 0, i * leftline.getHeight() + corner.getHeight(), bitmapPaint);

			// draw the flipped line on the right side
			canvas.save();
			// Mirrors about the vertical centre line of the right-hand strip, so the left tile
			// drawn at the right edge lands in place facing the other way.
			canvas.scale(-1f, 1.0f, bitmap.getWidth() - 0.5f * leftline.getWidth(), 0); // flip horizontally around center of leftline
			canvas.drawBitmap(leftline, bitmap.getWidth() - leftline.getWidth(), i * leftline.getHeight() + corner.getHeight(), bitmapPaint); // duplicate the leftline on the other side
			canvas.restore();
		}

		canvas.save();
		// Mirrors about the centre of the bottom corner strip, which turns the top-left corner
		// into the bottom-left corner.
		canvas.scale(1.0f, -1.0f, 0, (bitmap.getHeight() - (0.5f * corner.getHeight()))); // flips at line center
		canvas.drawBitmap(corner, 0, bitmap.getHeight() - corner.getHeight(), bitmapPaint);
		canvas.restore();

		// Draw the top line, and a vertically flipped copy along the bottom
		for (int i = 0; i < numTopLine; i++) {
			canvas.drawBitmap(topline, i * topline.getWidth() + corner.getWidth(), 0, bitmapPaint);

			// draw the flipped line on the under side
			canvas.save();
			canvas.scale(1.0f, -1.0f, 0, bitmap.getHeight() - (0.5f * topline.getHeight())); // flips at line center
			canvas.drawBitmap(topline, i * topline.getWidth() + corner.getWidth(), bitmap.getHeight() - topline.getHeight(), bitmapPaint);
			canvas.restore();
		}

		// Draw the remaining corners last
		// top right corner 
		canvas.save();
		// The top-right corner is drawn with a horizontal mirror. The bottom-right corner adds a
		// vertical mirror on top of it, without a restore in between, so it gets both flips. Both
		// corners are drawn after the edges so they sit above the tile ends.
		canvas.scale(-1f, 1.0f, bitmap.getWidth() - (0.5f * corner.getWidth()), 0);
		canvas.drawBitmap(corner, bitmap.getWidth() - corner.getWidth(), 0, bitmapPaint);

		// bottom right corner
		canvas.scale(1.0f, -1.0f, 0, bitmap.getHeight() - (0.5f * corner.getHeight()));
		canvas.drawBitmap(corner, bitmap.getWidth() - corner.getWidth(), bitmap.getHeight() - corner.getHeight(), bitmapPaint);

		canvas.restore();

		return bitmap;
	}


	/** Attempts to start an activity for an intent, and returns true if this is successful, or false otherwise. Useful for starting intents for links to
	 * packages that may not be installed or may be installed, eg. play store.
	 * 
	 * @param intent The intent to start.
	 * @return Whether an activity was started.
	 */
	private boolean startIntentSafely(Intent intent) {
		// Returns false only for ActivityNotFoundException. Other failures are passed to the
		// caller.
		boolean success = false;
		try {
			view.getContext().startActivity(intent);
			success = true;
		} catch (ActivityNotFoundException e) {
		}

		return success;
	}


	/** Checks to see if a given package is installed a device or not, on the supplied context. Returns true if installed, or false otherwise.
	 * 
	 * @param packageName The package to look up.
	 * @param context The context whose package manager is used.
	 * @return Whether the package is installed.
	 */
	private boolean isPackageInstalled(String packageName, Context context) {

		// getApplicationInfo throws NameNotFoundException for packages that are not installed.
		// That is the only case treated as not installed.
		boolean installed = false;

		try {
			context.getPackageManager().getApplicationInfo(packageName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return installed;
	}


	private void playSfx() {
		// Flag 4 holds the sound-effects setting that the switch panel toggles.
		if(Persistence.getBoolean(4)) { // sound effects setting
			SoundEffects.playSoundAtFullVolume(view.getContext(), 3);
		}
	}


	@Override
	public void release() {
		super.release();
		titleOverlay = null;
		titleUnderlay = null;
		pit = null;
		platform = null;
		optionsButton = null;
		littleHappyDancer = null;
		playButton = null;
		storyButton = null;
		optionsBounds = null;
		aboutPanel = null;
		musicRect = null; // the rect of the music switch bounds
		analyticsRect = null; // the rect of the analytics switch bounds
		privacyButton = null;
		textArea = null;
		sfxRect = null;
		vibrateRect = null;
		bitmapPaint = null;
		aboutLayout = null;
		extraLayout = null; 
		scroller = null;
		panelBitmap = null; 
		cloudTop = null;
		cloudLeft = null;
		cloudCorner = null;
		switchOnBig = null;
		switchOnSmall = null;
		switchOffBig = null;
		switchOffSmall = null;
		iconMusic = null;
		iconSfx = null;
		iconVibrate = null;
		tickIcon = null;
		linePaint = null;
		textPaint = null;
	}


	@Override
	public void drawFrame(Canvas canvas) {

		if (canvas == null) return;
		// The WeakReference bitmaps can be cleared by the collector, and onStop recycles some of
		// them. A frame is skipped rather than drawing with a missing or recycled bitmap.
		if ((titleOverlay.get() == null) || (titleUnderlay.get() == null) || (pit.get() == null) || (platform.get() == null)) return;

		if ((((Bitmap)titleOverlay.get()).isRecycled()) || (((Bitmap)titleUnderlay.get()).isRecycled()) || (((Bitmap)platform.get()).isRecycled()) || (((Bitmap)pit.get()).isRecycled())) return;

		// While a level is loading, only the black loading screen is drawn. After 3 s it gives up
		// and the menu comes back, even if stopLoading was never called.
		if(loading == true) {
			// draw loading screen instead of anything else that would normally be displayed
			if((SystemClock.elapsedRealtime() - loadStartTime) > 3000) {
				loading = false;
			}

			canvas.drawColor(Color.BLACK);
			canvas.drawBitmap((Bitmap)loadingBitmap.get(), screenWidth * 0.5f - (((Bitmap)loadingBitmap.get()).getWidth() * 0.5f), screenHeight * 0.5f - (((Bitmap)loadingBitmap.get()).getHeight() * 0.5f), Paints.primaryPaint);                          

			return;
		}

		canvas.drawColor(Color.BLACK);

		// draw the first background element. then this background element is covered by the others, and revealed as the rest move downwards
		canvas.drawBitmap(((Bitmap)titleUnderlay.get()), 0, screenHeight - ((Bitmap)titleUnderlay.get()).getHeight(), Paints.primaryPaint);

		// pit 
		canvas.drawBitmap((Bitmap)pit.get(), 0.715f * screenWidth, titleTop, Paints.primaryPaint);
		canvas.drawBitmap((Bitmap)pit.get(), 0.715f * screenWidth, titleTop + titleHeight, Paints.primaryPaint);
		if (!introPitTicker.isStarted()) {
			// Each ticker is configured on the first frame it is seen unstarted. That makes the
			// drop-in run from the first drawn frame, not from construction.
			introPitTicker.reset(1500, 0, 1);
			introPitTicker.start();
		}

		if (!introMarshTicker.isStarted()) {
			introMarshTicker.reset(1500, 0, 1);
			introMarshTicker.start();
		}

		canvas.drawBitmap(((Bitmap)marshBlock.get()), (0.75f * screenWidth), 0 + (introPitTicker.getValue() * 0.52f * screenHeight), Paints.primaryPaint);

		// marsh pit blocks
		canvas.save();

		// start slight offscreen
		float val = introMarshTicker.getValue();
		// The marsh column is shifted down by up to one block height as its ticker runs.
		canvas.translate(0, val * ((Bitmap)marshBlock.get()).getHeight());		

		for (int i = 0; i < 5; i++) {
			canvas.drawBitmap(((Bitmap)marshBlock.get()), (0.75f * screenWidth), screenHeight - (i * ((Bitmap)marshBlock.get()).getHeight()), Paints.primaryPaint);
		}

		canvas.restore();

		// overlays etc
		canvas.drawBitmap(((Bitmap)optionsButton.get()), optionsBounds.left, optionsBounds.top, Paints.primaryPaint);
		canvas.drawBitmap(((Bitmap)titleOverlay.get()), 0, 0, Paints.primaryPaint);
		littleHappyDancer.draw(canvas);

		// wobbly animations
		if (!dancerWobble.isRunning()) {
			dancerWobble.configure(1.00f, 1.00f, 0.20f, 0.20f, -0.1f, 10000);
			dancerWobble.reset();
		}

		if (!batWobble.isRunning()) {
			batWobble.configure(1.00f, 1.00f, 0.18f, 0.18f, -0.1f, 16666);
			batWobble.reset();
		}

		if (!bombWobble.isRunning()) {
			bombWobble.configure(1.00f, 1.00f, 0.165f, 0.165f, -0.1f, 12120);
			bombWobble.reset();
		}

		float angle = 0;

		// draw the play, story and adventure buttons.

		// play button
		if ((playPressed) && (touchPoint != null) && (SystemClock.elapsedRealtime() - touchDownTime > 200)) {

			// draw the sprite's current offset position, calculated in the touch handler.
			float pivotX = (Float)playButton.getPivot().first;
			float pivotY = (Float)playButton.getPivot().second;

			// Angle from the vertical towards the finger, in degrees, measured about the sprite
			// pivot. A finger straight above the pivot gives 0, and one level with it on the right
			// gives 90. When the finger is exactly on the pivot's x, the division goes to infinity
			// in float and atan returns ±90. The clamps below keep the result inside 0..90.
			angle = 90.0f - (float)((180f / Math.PI) * Math.atan( (pivotY - touchPoint.y) / (touchPoint.x - pivotX) )); // draw to angle
			if ((touchPoint.x - pivotX) < 0) angle = 0; // rotates towards start position, won't rotate to negative space
			if (angle < 0) angle = 0;
			if (angle > 90) angle = 90;

			playButton.setRotation(angle);

			// The push-out shrinks as the finger moves away, at one tenth of the finger distance.
			// It is clamped to ±5% of the screen width. For example, on a 1000 px wide screen a
			// finger 300 px from the pivot gives 50 - 30 = 20 px.
			float distance = (0.05f * screenWidth) - (float)(Math.sqrt(Math.pow(pivotY - touchPoint.y, 2) + Math.pow(touchPoint.x - pivotX, 2)) / 10);
			if (distance > (0.05f * screenWidth)) distance = 0.05f * screenWidth;
			if (distance < -(0.05f * screenWidth)) distance = -0.05f * screenWidth;

			// 0.0174532925 is π/180, which turns the degree angle into radians for sin and cos.
			float offsetX = (float)(Math.sin(angle * 0.0174532925) * distance);
			float offsetY = (float)(Math.cos(angle * 0.0174532925) * distance);

			if (showFingerHint) {
				// The hint is placed a tenth of the sprite height above the centre of the sprite's
				// local bounds. It is then rotated about the same pivot, so it follows the button
				// as the button leans.
				Vec2 slidePos = new Vec2(playButton.getLocalBounds().centerX(), playButton.getLocalBounds().centerY() - (0.1f * playButton.getBounds().height())); // base around sprite's centre, but place above the vertical halfway line
				slidePos = EngineUtils.rotatePoint(slidePos, new Vec2((Float)playButton.getPivot().first, (Float)playButton.getPivot().second), 0.017453292f * angle); // rotate to match sprite's rotation
				slidePos.addLocal(offsetX, offsetY); // move as the button moves

				fingerHint.setPosition(slidePos.x, slidePos.y);
				fingerHint.setRotation(angle * -0.5f);
				fingerHint.setOffset(-offsetX, -offsetY);
			}

			playButton.setOffset(offsetX, offsetY);
			playButton.draw(canvas);

			// The hint is drawn only after fingerHintDelay has passed since this thread was
			// constructed, but it is positioned on every frame so it is already in place when it
			// appears.
			if ((showFingerHint) && (SystemClock.elapsedRealtime() - startTime > fingerHintDelay)) {
				fingerHint.draw(canvas);
			}
		} else {

			// draw the sprite's current offset position, calculated in the touch handler.
			float distance = dancerWobble.getValue() * 0.05f * screenWidth;
			float offsetX = (float)(Math.sin(playButton.getRotation() * 0.0174532925) * distance);
			float offsetY = (float)(Math.cos(playButton.getRotation() * 0.0174532925) * distance);

			if (showFingerHint) {
				Vec2 slidePos = new Vec2(playButton.getLocalBounds().centerX(), playButton.getLocalBounds().centerY() - (0.1f * playButton.getBounds().height())); // base around sprite's centre, but place above the vertical halfway line
				slidePos = EngineUtils.rotatePoint(slidePos, new Vec2((Float)playButton.getPivot().first, (Float)playButton.getPivot().second), playButton.getRotation() * 0.017453292f); // rotate to match sprite's rotation

				fingerHint.setPosition(slidePos.x, slidePos.y);
				fingerHint.setRotation(playButton.getRotation() * -0.5f);
				fingerHint.setOffset(-offsetX, -offsetY);
			}

			playButton.setOffset(offsetX, offsetY);
			playButton.draw(canvas);

			if ((showFingerHint) && (SystemClock.elapsedRealtime() - startTime > fingerHintDelay)) {
				fingerHint.draw(canvas);
			}
		}

		// story button
		if ((storyPressed) && (touchPoint != null) && (SystemClock.elapsedRealtime() - touchDownTime > 200)) {

			// draw the sprite's current offset position, calculated in the touch handler.
			float pivotX = (Float)storyButton.getPivot().first;
			float pivotY = (Float)storyButton.getPivot().second;

			// if finger touching to right of drunken bat... || if finger touching to left of drunken bat...
			if (pivotX < touchPoint.x) {
				angle = 90.0f - (float)((180f / Math.PI) * Math.atan( (pivotY - touchPoint.y) / Math.abs(touchPoint.x - pivotX))); // draw to angle
			} else {
				angle = -90.0f + (float)((180f / Math.PI) * Math.atan( (pivotY - touchPoint.y) / Math.abs(touchPoint.x - pivotX))); // draw to angle
			}

			// -20 matches the rest rotation the story button is built with, so it cannot swing
			// past its start pose on the left.
			if (angle < -20) angle = -20; // rotates towards start position, won't rotate to negative space
			if (angle > 90) angle = 90;

			storyButton.setRotation(angle);

			float distance = (0.05f * screenWidth) - (float)(Math.sqrt(Math.pow(pivotY - touchPoint.y, 2) + Math.pow(touchPoint.x - pivotX, 2)) / 10);
			if (distance > (0.05f * screenWidth)) distance = 0.05f * screenWidth;
			if (distance < -(0.05f * screenWidth)) distance = -0.05f * screenWidth;

			float offsetX = (float)(Math.sin(angle * 0.0174532925) * distance);
			float offsetY = (float)(Math.cos(angle * 0.0174532925) * distance);

			storyButton.setOffset(offsetX, offsetY);
			storyButton.draw(canvas);
		} else {
			// draw the sprite's current offset position, calculated in the touch handler.
			float distance = batWobble.getValue() * 0.05f * screenWidth;
			float offsetX = (float)(Math.sin(storyButton.getRotation() * 0.0174532925) * distance);
			float offsetY = (float)(Math.cos(storyButton.getRotation() * 0.0174532925) * distance);

			storyButton.setOffset(offsetX, offsetY);
			storyButton.draw(canvas);
		}

		// adventure button
		if (showFingerHint == false) {
			if ((adventurePressed) && (touchPoint != null) && (SystemClock.elapsedRealtime() - touchDownTime > 200)) {

				// draw the sprite's current offset position, calculated in the touch handler.
				float pivotX = (Float)adventureButton.getPivot().first;
				float pivotY = (Float)adventureButton.getPivot().second;

				angle = 90.0f - (float)((180f / Math.PI) * Math.atan( (pivotY - touchPoint.y) / (touchPoint.x - pivotX))); // draw to angle
				if ((touchPoint.x - pivotX) < 0) angle = 0; // rotates towards start position, won't rotate to negative space

				if (angle < 0) angle = 0; // rotates towards start position, won't rotate to negative space
				if (angle > 90) angle = 90;

				adventureButton.setRotation(angle);

				float distance = (0.05f * screenWidth) - (float)(Math.sqrt(Math.pow(pivotY - touchPoint.y, 2) + Math.pow(touchPoint.x - pivotX, 2)) / 10);
				if (distance > (0.05f * screenWidth)) distance = 0.05f * screenWidth;
				if (distance < -(0.05f * screenWidth)) distance = -0.05f * screenWidth;

				float offsetX = (float)(Math.sin(angle * 0.0174532925) * distance);
				float offsetY = (float)(Math.cos(angle * 0.0174532925) * distance);

				adventureButton.setOffset(offsetX, offsetY);
				adventureButton.draw(canvas);
			} else {
				// draw the sprite's current offset position, calculated in the touch handler.
				float distance = bombWobble.getValue() * 0.05f * screenWidth;
				float offsetX = (float)(Math.sin(adventureButton.getRotation() * 0.0174532925) * distance);
				float offsetY = (float)(Math.cos(adventureButton.getRotation() * 0.0174532925) * distance);

				adventureButton.setOffset(offsetX, offsetY);
				adventureButton.draw(canvas);
			}
		}

		// Advance the title scroll
		if ((SystemClock.elapsedRealtime() - lastScrollTick) > 20) {

			lastScrollTick = SystemClock.elapsedRealtime();
			scrollPos += (int) (0.0025f * screenHeight);
		}

		titleTop = scrollPos - titleHeight;
		dancerTop = scrollPos - blockSize;

		// When the scroll reaches titleHeight the position wraps to 0. The direction flag toggles
		// on each wrap, and cycleIndex only advances on every second wrap, staying in 0..4.
		if (titleTop >= 0) {
			// repeat the pattern
			scrollPos = 0;
			titleTop = scrollPos - titleHeight;
			dancerTop = scrollPos - blockSize;

			flip = !flip; // toggle direction
			if (flip) cycleIndex++;
			if (cycleIndex < 0) cycleIndex = 0;
			if (cycleIndex > 4) cycleIndex = 0;
		}

		// Draw the about panel overlay 
		if (aboutOpen) {

			drawAboutPanel(canvas);

			// Switches
			drawSwitches(canvas);

			// Legal
			drawLegalLinks(canvas);

			drawAboutText(canvas);

			// When the about panel is open, the share panel is not drawn in the same frame.
			return;
		}

		if (shareOpen) {
			drawCoinCounter(canvas); // for drawing the metres the game has scrolled along   
			return;
		}
	}


	/** Handle scroll and fling events manually. Pass the data on to the relevant screen components
	 * to actually make things happen.
	 */
	@Override
	public void handleTouch(MotionEvent event) {

		// check if the touch is for a sprite
		if (event.getAction() == MotionEvent.ACTION_UP) {
			playPressed = false;
			storyPressed = false;
			adventurePressed = false;
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			touchPoint = new Vec2(event.getX(), event.getY());
		}

		super.handleTouch(event);
	}


	/** Draws the coin counter panel, showing the metres travelled on a spinning coin, along with the share and back buttons.
	 */
	public void drawCoinCounter(Canvas canvas) {

		// draw outer rect
		canvas.drawColor(Color.argb(128, 0, 0, 0));

		// While the close tween runs, the panel is shifted down by the tween value. When the tween
		// has ended, the share panel is closed and nothing more is drawn for it.
		if ((sharePanelTween != null) && (sharePanelTween.isRunning())) {
			canvas.save();
			canvas.translate(0, screenHeight * sharePanelTween.getValue());
		} else if (sharePanelTween != null) {
			sharePanelTween = null; // stop tween
			shareOpen = false; // close the share panel
			return;						
		}

		// The buttons get the opposite translate, so they stay roughly in place and only fade to
		// half alpha while the panel slides. The shared paint's alpha is put back to 255 straight
		// away, because other draws use Paints.primaryPaint.
		if (sharePanelTween != null) {
			canvas.save();
			canvas.translate(0, -screenHeight * sharePanelTween.getValue());

			Paints.primaryPaint.setAlpha(128);
			canvas.drawBitmap((Bitmap)shareButton.get(), (screenWidth * 0.8f), screenHeight - (0.4f * screenWidth), Paints.primaryPaint); 
			canvas.drawBitmap((Bitmap)backButton.get(), (screenWidth * 0.8f), screenHeight - (screenWidth * 0.2f), Paints.primaryPaint); 
			Paints.primaryPaint.setAlpha(255);

			canvas.restore();
		} else {
			canvas.drawBitmap((Bitmap)shareButton.get(), (screenWidth * 0.8f), screenHeight - (0.4f * screenWidth), Paints.primaryPaint);
			canvas.drawBitmap((Bitmap)backButton.get(), (screenWidth * 0.8f), screenHeight - (screenWidth * 0.2f), Paints.primaryPaint);
		}

		canvas.save();
		canvas.rotate(coinSpin.getValue() * 45.0f, 0.5f * screenWidth, 0.5f * screenHeight); // wobble it around a bit

		// The coin bitmap is loaded the first time the share panel is drawn, not in the
		// constructor.
		if (bigCoin == null) {
			bigCoin = new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.bigcoin, (int)(screenWidth * 0.8f), (int)(screenWidth * 0.8f), 2));
		}

		canvas.drawBitmap((Bitmap)bigCoin.get(), (screenWidth * 0.1f), (0.5f * screenHeight) - (((Bitmap)bigCoin.get()).getHeight() * 0.5f), Paints.primaryPaint); // draw the coins
		double metres = Persistence.getDouble(8); // metres travelled
		TextPaint textPaint = new TextPaint();
		textPaint.setColor(Color.argb(128, 30, 30, 30)); // dark grey, semi transparent
		textPaint.setTypeface(Typeface.create("Roboto", Typeface.NORMAL));

		// Below 100 m the larger size is used. From 100 m up the smaller size keeps three or more
		// digits on the coin.
		if (metres < 100) textPaint.setTextSize(0.16000001f * screenWidth);
		else textPaint.setTextSize(0.120000005f * screenWidth); // smaller text for 3 or more digits

		StaticLayout metresLayout = new StaticLayout((int)metres + " m", textPaint, (int)(screenWidth * 0.80f), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);

		if (!coinSpin.isRunning()) {
			coinSpin.configure(0.20f, 0.20f, 0.20f, 0.20f, -0.0f, 5000);
			coinSpin.reset();
		}

		// Draw the text
		canvas.save();
		canvas.translate(screenWidth * 0.1f, (0.5f * screenHeight) - (((Bitmap)bigCoin.get()).getHeight() * 0.1f) - (metresLayout.getHeight() * 0.5f)); // moves it up a bit over the coin graphic
		metresLayout.draw(canvas);
		canvas.restore();

		canvas.restore();

		// This balances the save from the tween branch at the top. Both the save and this restore
		// depend on sharePanelTween not being null.
		if (sharePanelTween != null) canvas.restore();
	}

	public void drawAboutPanel(Canvas canvas) {

		// Draw translucent overlay over background
		canvas.drawColor(Color.argb(128, 0, 0, 0)); // 50% black

		// Draw the white underlay
		RectF rect = new RectF(aboutPanel);
		rect.inset(rect.width() * 0.10f, rect.height() * 0.10f );
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(rect, paint); // so the shadows look populated

		// Create the box background. if nonexistent, or of wrong size.
		if ((panelBitmap == null) || (panelBitmap.getWidth() != (int)aboutPanel.width()) || (panelBitmap.getHeight() != (int)aboutPanel.height())) {
			// The tiled border is rounded to whole tiles, so its size rarely matches the panel
			// exactly. It is scaled back to the panel size here. That makes the size check above
			// pass on later frames, so the border is built only once.
			panelBitmap = buildTiledBorder(aboutPanel, (Bitmap)cloudCorner.get(), (Bitmap)cloudTop.get(), (Bitmap)cloudLeft.get());
			panelBitmap = Bitmap.createScaledBitmap(panelBitmap, (int)aboutPanel.width(), (int)aboutPanel.height(), true);
		}

		canvas.drawBitmap(panelBitmap, aboutPanel.left, aboutPanel.top, bitmapPaint);
	}


	public void drawSwitches(Canvas canvas) {

		// Music. was music setting turned off?
		if (Persistence.getBoolean(5)) {
			canvas.drawBitmap((Bitmap)switchOnBig.get(), (int)musicRect.left, (int)musicRect.top, Paints.primaryPaint);
		} else {
			canvas.drawBitmap((Bitmap)switchOffBig.get(), (int)musicRect.left, (int)musicRect.top, Paints.primaryPaint);
		}

		canvas.drawBitmap((Bitmap)iconMusic.get(), musicRect.centerX() - (((Bitmap)iconMusic.get()).getWidth() * 0.5f), musicRect.centerY() - (((Bitmap)iconMusic.get()).getHeight() * 0.5f), bitmapPaint);

		// SFX. was sfx setting turned off?
		if (Persistence.getBoolean(4)) {
			canvas.drawBitmap((Bitmap)switchOnBig.get(), (int)sfxRect.left, (int)sfxRect.top, Paints.primaryPaint);
		} else {
			canvas.drawBitmap((Bitmap)switchOffBig.get(), (int)sfxRect.left, (int)sfxRect.top, Paints.primaryPaint);
		}

		canvas.drawBitmap((Bitmap)iconSfx.get(), sfxRect.centerX() - (((Bitmap)iconSfx.get()).getWidth() * 0.5f), sfxRect.centerY() - (((Bitmap)iconSfx.get()).getHeight() * 0.5f), bitmapPaint);

		// Vibrate. was vibrate setting turned off?
		if (Persistence.getBoolean(6)) {
			canvas.drawBitmap((Bitmap)switchOnBig.get(), (int)vibrateRect.left, (int)vibrateRect.top, Paints.primaryPaint);
		} else {
			canvas.drawBitmap((Bitmap)switchOffBig.get(), (int)vibrateRect.left, (int)vibrateRect.top, Paints.primaryPaint);
		}

		canvas.drawBitmap((Bitmap)iconVibrate.get(), vibrateRect.centerX() - (((Bitmap)iconVibrate.get()).getWidth() * 0.5f), vibrateRect.centerY() - (((Bitmap)iconVibrate.get()).getHeight() * 0.5f), bitmapPaint);

	}


	Paint linePaint = new Paint();
	TextPaint textPaint = null;

	public void drawLegalLinks(Canvas canvas) {

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.argb(220, 138, 138, 138));

		canvas.drawLine(musicRect.left, musicRect.bottom + (0.25f * musicRect.height()), vibrateRect.right, musicRect.bottom + (0.25f * musicRect.height()), paint);

		Paint linkPaint = new Paint();
		linkPaint.setStyle(Paint.Style.STROKE);
		linkPaint.setColor(Color.argb(220, 163, 213, 225));

		// paints for the stats text and the link text
		TextPaint textPaint = new TextPaint(paint);
		textPaint.setTextSize(0.045f * aboutPanel.width());
		textPaint.setAntiAlias(true);

		TextPaint linkTextPaint = new TextPaint(paint);
		linkTextPaint.setTextSize(0.038f * aboutPanel.width());
		linkTextPaint.setAntiAlias(true);

		// The stats text fills the width between the right edge of the analytics box, plus a gap
		// of 0.2 box widths, and the panel's inner right margin.
		StaticLayout statsLayout = new StaticLayout("Help by allowing us to collect anonymous game play stats.", textPaint, (int)(aboutPanel.width() - (musicRect.left - aboutPanel.left) - (analyticsRect.right - aboutPanel.left) - (0.2f * analyticsRect.width())), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		canvas.save();
		canvas.translate(analyticsRect.right + (0.2f * analyticsRect.width()), analyticsRect.top);
		statsLayout.draw(canvas);
		canvas.restore();

		if (Persistence.getBoolean(1)) { // analytics setting

			// draw a ticked box
			canvas.drawBitmap((Bitmap)switchOnSmall.get(), analyticsRect.left, analyticsRect.top, paint);
			canvas.drawBitmap((Bitmap)tickIcon.get(), (int)(analyticsRect.centerX() - (((Bitmap)tickIcon.get()).getWidth() * 0.5f)), (int)(analyticsRect.centerY() - (((Bitmap)tickIcon.get()).getHeight() * 0.5f)), bitmapPaint);

		} else {

			// draw an unticked box
			canvas.drawBitmap((Bitmap)switchOffSmall.get(), analyticsRect.left, analyticsRect.top, paint);
		}

		// The legal buttons are placed on every frame just under the stats text. This is because
		// the text height is only known after the layout is built. The terms button then sits 1.1
		// widths to the right of the privacy button.
		privacyButton.offsetTo(analyticsRect.right + (0.2f * analyticsRect.width()), analyticsRect.top + (1.1f * statsLayout.getHeight()));

		Paint boxPaint = new Paint();
		boxPaint.setColor(Color.WHITE);
		boxPaint.setAntiAlias(true);
		boxPaint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(privacyButton, 0.02f * aboutPanel.width(), 0.02f * aboutPanel.width(), boxPaint);
		canvas.drawRoundRect(privacyButton, 0.02f * aboutPanel.width(), 0.02f * aboutPanel.width(), linkPaint); // stroke it

		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(linkPaint.getColor());

		canvas.drawText("Privacy Policy", privacyButton.centerX(), privacyButton.centerY() - 0.5f * (textPaint.ascent() + textPaint.descent()), textPaint);	

		textPaint.setColor(paint.getColor()); 

		termsButton.offsetTo(analyticsRect.right + (0.2f * analyticsRect.width()), analyticsRect.top + (1.1f * statsLayout.getHeight()));
		termsButton.offset(1.1f * termsButton.width(), 0);

		boxPaint.setColor(Color.WHITE);
		boxPaint.setAntiAlias(true);
		boxPaint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(termsButton, 0.02f * aboutPanel.width(), 0.02f * aboutPanel.width(), boxPaint);
		canvas.drawRoundRect(termsButton, 0.02f * aboutPanel.width(), 0.02f * aboutPanel.width(), linkPaint); // stroke it

		linkTextPaint.setTextAlign(Paint.Align.CENTER);
		linkTextPaint.setColor(linkPaint.getColor());

		canvas.drawText("Terms of Service", termsButton.centerX(), termsButton.centerY() - 0.5f * (linkTextPaint.ascent() + linkTextPaint.descent()), linkTextPaint);	

		linkTextPaint.setColor(paint.getColor()); 

		// draw a line under the legal buttons
		canvas.drawLine(musicRect.left, privacyButton.bottom + (0.25f * musicRect.height()), vibrateRect.right, privacyButton.bottom + (0.25f * musicRect.height()), paint);

		// The text area is moved to start just below the line under the legal buttons. The top and
		// height of textArea set in the constructor are only a first guess.
		textArea.offsetTo(textArea.left, privacyButton.bottom + (0.255f * musicRect.height()));
	}

	public void drawAboutText(Canvas canvas) {

		// Draw the about text
		Bitmap layer = Bitmap.createBitmap((int)textArea.width(), (int)textArea.height(), Bitmap.Config.ARGB_8888);
		Canvas textCanvas = new Canvas(layer);

		// draw the panel text
		textCanvas.save();

		// apply the scrolling mechanism (touch moving manually handled in touch handler, autoscrolling handled here)
		scroller.computeScrollOffset();

		// The fling target is pulled back within minScroll..maxScroll. The position can still go
		// past the limits for the frame in which this happens.
		if (scroller.getCurrY() > maxScroll) scroller.setFinalY(maxScroll);
		if (scroller.getCurrY() < minScroll) scroller.setFinalY(minScroll);

		// Text is drawn into its own bitmap the size of textArea, so anything scrolled above or
		// below is clipped off.
		textCanvas.translate(0, -scroller.getCurrY());
		aboutLayout.draw(textCanvas); // draw here to apply scrolling offset

		// extraLayout is drawn straight after the end of the about text, so the two scroll
		// together.
		textCanvas.translate(0, aboutLayout.getHeight()); // shift below the about text
		extraLayout.draw(textCanvas);

		textCanvas.restore();

		canvas.drawBitmap(layer, textArea.left, textArea.top, bitmapPaint);
	}  


	@Override
	public void tick() {
	}


	@Override
	public void onStart() {

		// The storage key must exist before the saves and loads below use it.
		EncryptedStorage.createKeyIfMissing(view.getContext());

		Persistence.loadData(view.getContext(), 20);

		// The analytics setting is pushed to the tracker on every start. The argument is true when
		// analytics is turned off.
		if (Persistence.getBoolean(1)) { // analytics setting
			GoogleAnalytics.getInstance(view.getContext()).setAppOptOut(false);
		} else {
			GoogleAnalytics.getInstance(view.getContext()).setAppOptOut(true);
		}

		if(Persistence.getBoolean(5) == false) { // music setting
			((ActivityMenuMain)view.getContext()).releaseMusic();
		}

		// The hint flag is cleared as soon as it is read, so the finger hint shows on only one
		// menu start. The hint sprite exists only when this flag was true, so its draw calls rely
		// on showFingerHint.
		showFingerHint = Persistence.getBoolean(30);

		if(showFingerHint == true) {
			this.fingerHint = new Sprite(new WeakReference(ResourcePool.loadScaledBitmap(view.getResources(), R.drawable.fingerslide, (int)(0.20f * screenWidth), (int)(0.21400002f * screenWidth), 2)), (screenWidth * 0.05f), screenHeight - (0.41965f * screenWidth), 0); 
			Persistence.setBoolean(30, false); // only show the finger hint once
			Persistence.saveData(view.getContext(), 13);
		}

		// Show the ad once the menu has been viewed 4 or more times
		if(Persistence.getInt(81) >= 4) {
			((Activity)view.getContext()).runOnUiThread(new AdViewLoader(this));
		} else {
			if(adView != null) {
				adView.setVisibility(View.INVISIBLE);
			}
		}

		Persistence.incrementInt(81);

		Persistence.saveData(view.getContext(), 13);
	}


	@Override
	public void prepareFrame() {
	}


	@Override
	public void updateFrame() {
	}


	@Override 
	public void onFrameEnd() {
	}

	/**
	 * Only these three bitmaps are recycled and dropped. The thread calls this as it leaves its
	 * loop, so no frame is drawn after it.
	 */
	@Override
	public void onStop() {
		((Bitmap)titleOverlay.get()).recycle();
		((Bitmap)pit.get()).recycle();
		((Bitmap)platform.get()).recycle();

		titleOverlay = null;
		pit = null;
		platform = null; 
	} 


	/**
	 * A down event always returns true, so later gestures such as tap and scroll are delivered
	 * even when no button was hit.
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		if(playButton.containsPoint(e.getX(), e.getY())) {
			playPressed = true;
			touchDownTime = SystemClock.elapsedRealtime();
			return true;
		} else if (adventureButton.containsPoint(e.getX(), e.getY())) {
			adventurePressed = true;
			touchDownTime = SystemClock.elapsedRealtime();
			return true;
		} else if (storyButton.containsPoint(e.getX(), e.getY())) {
			storyPressed = true;
			touchDownTime = SystemClock.elapsedRealtime();
			return true;
		}

		// The press state is cleared on ACTION_UP in handleTouch.
		return true;
	}


	@Override
	public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// scroll the about text while the panel is open
		if(aboutOpen) {
			// The vertical drag is scaled by 1.5, so the text scrolls faster than the finger
			// moves. Each scroll event starts a new scroll from the current position.
			scroller.startScroll(scroller.getCurrX(), scroller.getCurrY(), (int)distanceX, (int)(1.5f * distanceY));
		}

		return super.onScroll(e1, e2, distanceX, distanceY);
	}


	/** Handles single tap up on the settings panel, the share panel and the menu buttons.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {

		if (aboutOpen) {
			// Taps inside the panel hit at most one control, because of the else-if chain. A tap
			// outside the panel closes it.
			if (aboutPanel.contains((int)event.getX(), (int)event.getY())) {

				if (musicRect.contains((int)event.getX(), (int)event.getY())) {
					// Music taps are ignored for 2.8 s after the last accepted tap. This keeps
					// music from being started and released in quick turns.
					if (SystemClock.elapsedRealtime() - lastTapTime > 2800) {
						lastTapTime = SystemClock.elapsedRealtime();  
						Persistence.toggleBoolean(5); // turn music on or off
						if (Persistence.getBoolean(5) == true) {         
							((ActivityMenuMain)view.getContext()).startMusicDelayed(); 
							AnalyticsEvents.sendEvent(view.getContext(), 0, "", 0);    
						} else {                                 
							((ActivityMenuMain)view.getContext()).releaseMusic(); 
							AnalyticsEvents.sendEvent(view.getContext(), 1, "", 0);          
						}
					}
				} else if (sfxRect.contains((int)event.getX(), (int)event.getY())) {
					Persistence.toggleBoolean(4); // toggle sound effects
					if (Persistence.getBoolean(4) == true) {
						AnalyticsEvents.sendEvent(view.getContext(), 2, "", 0);  
					} else {
						AnalyticsEvents.sendEvent(view.getContext(), 3, "", 0); 
					}
				} else if (vibrateRect.contains((int)event.getX(), (int)event.getY())) {
					Persistence.toggleBoolean(6); // toggle vibrate
					if (Persistence.getBoolean(6) == true) {
						AnalyticsEvents.sendEvent(view.getContext(), 4, "", 0);          
					} else {
						AnalyticsEvents.sendEvent(view.getContext(), 5, "", 0);          
					}
				} else if (analyticsRect.contains((int)event.getX(), (int)event.getY())) {
					Persistence.toggleBoolean(1); // toggle analytics 
					if (Persistence.getBoolean(1) == true) { 
						AnalyticsEvents.sendEvent(view.getContext(), 6, "", 0);  
						GoogleAnalytics.getInstance(view.getContext()).setAppOptOut(false);
					} else {
						AnalyticsEvents.sendEvent(view.getContext(), 7, "", 0);  
						GoogleAnalytics.getInstance(view.getContext()).setAppOptOut(true);
					}
				} else if (privacyButton.contains((int)event.getX(), (int)event.getY())) {

					// launch privacy policy activity
					playSfx();
					AnalyticsEvents.sendEvent(view.getContext(), 8, "", 0);  
					Intent intent = new Intent(view.getContext(), ActivityPrivacyAndTOS.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra("ptos_display_scheme", 0);
					((Activity)view.getContext()).startActivity(intent);
				} else if (termsButton.contains((int)event.getX(), (int)event.getY())) {

					// launch terms of service activity
					playSfx();
					AnalyticsEvents.sendEvent(view.getContext(), 9, "", 0);  
					Intent intent = new Intent(view.getContext(), ActivityPrivacyAndTOS.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.putExtra("ptos_display_scheme", 1);
					((Activity)view.getContext()).startActivity(intent);
				}

			} else {
				closeAbout(); // close panel by touching outside its area
			}

		} else if (shareOpen) {

			// Taps are ignored while the close tween is running.
			if (sharePanelTween == null) {
				// The share hit box is the column right of 80% of the width and between the share
				// and back button tops. Taps in the middle 60% of the height play a sound. Any
				// other tap starts the close tween.
				if ((event.getX() > 0.8f * screenWidth) && (event.getY() > screenHeight - (0.4f * screenWidth)) && (event.getY() < screenHeight - (0.2f * screenWidth))) { // if touched on share button, show share dialogue for Android
					AnalyticsEvents.sendEvent(view.getContext(), 82, "", (int)Persistence.getDouble(8));

					Bitmap toSave = ResourcePool.loadBitmap(view.getResources(), R.drawable.sharecoin, 2);
					// The text is drawn on a new bitmap the same size as the coin, after the coin,
					// because the loaded bitmap may not be mutable.
					Bitmap mutable = Bitmap.createBitmap(toSave.getWidth(), toSave.getHeight(), toSave.getConfig());

					// draw the actual text over the bitmap
					TextPaint textPaint = new TextPaint();
					textPaint.setColor(Color.argb(128, 30, 30, 30)); // dark grey, semi transparent
					textPaint.setTypeface(Typeface.create("Roboto", Typeface.NORMAL));
					textPaint.setTextSize(0.16000001f * toSave.getWidth()); 
					StaticLayout metresLayout = new StaticLayout((int)Persistence.getDouble(8) + " m", textPaint, (int)(mutable.getWidth() * 0.80f), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, true);

					Canvas tempCanvas = new Canvas(mutable);                

					tempCanvas.drawBitmap(toSave, 0, 0, Paints.primaryPaint);
					tempCanvas.save();
					tempCanvas.translate((mutable.getWidth() * 0.1f), (0.42f * mutable.getHeight()) - (metresLayout.getHeight() * 0.5f));
					metresLayout.draw(tempCanvas);    
					tempCanvas.restore();

					File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss");
					Date date = new Date();
					Uri uri = EngineUtils.saveBitmap(mutable, storageDir, dateFormat.format(date) + " LHStacks.png");

					// The bitmap is recycled right after saving, so it is not used again after
					// this point. The share only carries the uri.
					mutable.recycle();
					System.gc();

					Intent share = new Intent(android.content.Intent.ACTION_SEND);
					share.setType("image/png");
					share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					share.putExtra(Intent.EXTRA_STREAM, uri);

					// Put randomised titles and extra text, each picked by one roll at odds of 40/30/30
					double roll = Math.random();
					if (roll < 0.4f) {
						share.putExtra(Intent.EXTRA_SUBJECT, "Marsh-tacular!");
					} else {
						if ((roll >= 0.4f) && (roll < 0.7f)) {
							share.putExtra(Intent.EXTRA_SUBJECT, "Sweet! ..Literally!");
						} else {
							share.putExtra(Intent.EXTRA_SUBJECT, "Towerific!");
						}
					}

					roll = Math.random();
					if (roll < 0.4f) {
						share.putExtra(Intent.EXTRA_TEXT, "Let's see you play chubby bunny with this marshmallow tower! #LittleHappyStacks");
					} else {
						if ((roll >= 0.4f) && (roll < 0.7f)) {
							share.putExtra(Intent.EXTRA_TEXT, "Does this pit ever end?? See if you can beat my score in #LittleHappyStacks");
						} else {
							share.putExtra(Intent.EXTRA_TEXT, "I built a " + Persistence.getDouble(8) + " metre MARSHMALLOW TOWER in #LittleHappyStacks");
						}
					}

					((Activity)view.getContext()).startActivity(Intent.createChooser(share, "Share medal to...")); 
				} else if ((event.getY() > 0.20f * screenHeight) && (event.getY() < 0.80f * screenHeight)) {
					// play a negative sound for taps on the coin, which don't close the panel
					SoundEffects.playSoundAtFullVolume(view.getContext(), 9);
				} else {
					sharePanelTween = new Oscillator();
					sharePanelTween.configure(1.0f, 1.0f, 0.1666f, 0.1666f, 0, 1000);
					sharePanelTween.reset();
				}

			}
		} else {

			// Only one menu button acts per tap, in the order play, story, adventure. The options
			// button is checked on its own as well.
			if(playButton.touchesPoint(event.getX(), event.getY())) {
				playSfx();
				AnalyticsEvents.sendEvent(view.getContext(), 11, "", 0);  
				loading = true;
				loadStartTime = SystemClock.elapsedRealtime();

				Intent intent = new Intent(view.getContext(), ActivityLoadScreen.class);
				// -101 is the level id handed to the load screen for this game mode.
				intent.putExtra("level_id", -101);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				((Activity)view.getContext()).startActivity(intent);
			} else if (storyButton.touchesPoint(event.getX(), event.getY())) {
				playSfx();      

				AnalyticsEvents.sendEvent(view.getContext(), 12, "", 0);

				coinSpin.configure(1.0f, 0.20f, 0.20f, 0.20f, 0, 5000);
				coinSpin.reset();

				// The story button opens the coin share panel. The coin oscillator is restarted
				// here with a larger first amplitude.
				shareOpen = true;
			} else if (adventureButton.touchesPoint(event.getX(), event.getY()) && (showFingerHint == false)) {
				playSfx();

				if(isPackageInstalled("com.evnetix.littlehappy", view.getContext())) {
					AnalyticsEvents.sendEvent(view.getContext(), 13, "", 100);
					Intent LaunchIntent = view.getContext().getPackageManager().getLaunchIntentForPackage("com.evnetix.littlehappy");
					view.getContext().startActivity(LaunchIntent);
				} else {
					AnalyticsEvents.sendEvent(view.getContext(), 13, "", 0);

					// if install button is pressed, try launch market
					final Intent intent = new Intent(Intent.ACTION_VIEW);

					// try the direct app link first
					intent.setData(Uri.parse("market://details?id=com.evnetix.littlehappy"));

					// The market: link is tried first. If no activity can handle it, the web store
					// link is tried. If that also fails, a message is posted to the view's thread.
					if(!startIntentSafely(intent)) {

						// if play store not installed, try the web link second
						intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.evnetix.littlehappy"));

						// if still not working, display the error message
						if(!startIntentSafely(intent)) {
							// This posts to the UI thread because this method can run off it.
							view.post(new PlayStoreErrorToast(this));
						}
					}
				}
			}

			if(optionsBounds.contains((int)event.getX(), (int)event.getY())) {
				playSfx();
				AnalyticsEvents.sendEvent(view.getContext(), 14, "", 0);          

				// check touch is for options button
				if(!aboutOpen) {
					aboutOpen = true;
				}
			}
		}        

		return true;
	}


	public boolean isAboutOpen() {
		return this.aboutOpen;   
	}  


	public boolean isLoading() {
		return this.loading;   
	}


	public void stopLoading() {
		this.loading = false;  
	}


	public void closeAbout() {
		Persistence.saveData(view.getContext(), 13);
		aboutOpen = false; 
	}
}
