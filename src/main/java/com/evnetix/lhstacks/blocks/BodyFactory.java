/*
 * Builds JBox2D bodies in the scene's world and wraps each one in the sprite object that draws it.
 * Every factory method follows the same order: define the body, add an outer fixture, add a second
 * fixture, build the drawing object, then store that object as the body's user data so code
 * holding only the Body can reach its sprite. Most outer fixtures use a mask of zero, which in
 * Box2D filtering means they collide with nothing. Platform methods scale x by 10 and y by
 * ScreenMetrics.heightUnit, while the bat and the launched block use the given position as it is.
 */
package com.evnetix.lhstacks.blocks;

import android.content.Context;
import android.graphics.RectF;

import com.evnetix.lhstacks.R;
import com.evnetix.lhstacks.graphics.characters.LittleHappySprite;
import com.evnetix.lhstacks.engine.Dimensions;
import com.evnetix.lhstacks.engine.Flags;
import com.evnetix.lhstacks.engine.PhysicsBody;
import com.evnetix.lhstacks.engine.ScreenMetrics;
import com.evnetix.lhstacks.engine.gl.GameScene;
import com.evnetix.lhstacks.engine.gl.layer.AnimatedLayer;
import com.evnetix.lhstacks.engine.gl.layer.SimpleLayer;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

/**
 * Creates the physics bodies and sprites for the game objects.
 */
public class BodyFactory
{

	/**
	 * setAsBox with half extents and a centre of (width/2, height/2) makes the shape span 0..width
	 * and 0..height, so the body origin is the box corner. For scale 1, width is 1.5 and height is
	 * 0.555.
	 */
	public static DirectedSprite createBat( Context context, GameScene layout, float positionX, float positionY, float scale, boolean isBoneBat )
	{
		float width = 1.5f * scale;
	    float height = 0.37F * width;
	    // bat
	    BodyDef batBd = new BodyDef();
	    batBd.position.set( new Vec2( positionX , positionY) );
	    batBd.type = BodyType.DYNAMIC;
	    batBd.angle = 0;
	    Body batBody = layout.timeline.getWorld().createBody(batBd);
	    //
		FixtureDef fd = new FixtureDef();
		// Zero density means this outer shape adds no mass, so the body's mass comes only from the
		// inner fixture.
		fd.density = 0.00f;
		
		
	    fd.restitution = 0.45F;
		PolygonShape polyShape = new PolygonShape();
		polyShape.setAsBox(width / 2 , height / 2, new Vec2(width/2, height/2 ), 0);
	    fd.shape = polyShape;
	    // A zero mask keeps this fixture out of every contact, so it only carries its userData
	    // tag.
	    fd.filter.maskBits = 0x000;
	    fd.userData = 3;
	    batBody.createFixture(fd);
	    //
	    polyShape = new PolygonShape();
		// The inner box is 20% of the width and 50% of the height, centred at (w/2, 0.615h). For
		// scale 1 that is 0.3 by 0.2775, centred at (0.75, 0.341), and its mask limits contacts to
		// Flags.BIT_32.
		polyShape.setAsBox( (width/2) * 0.2F, (height/2) * 0.5F, new Vec2( width/2, (height/2) * 1.23f),  0);
	    // The same FixtureDef is reused, so any field not reset here carries over from the first
	    // fixture.
	    fd.density = 0.35F;
	    fd.restitution = 0.45F;
	    fd.shape = polyShape;
	    fd.filter.maskBits = Flags.BIT_32;
	    fd.userData = -1;
	    batBody.createFixture(fd);
	    //
	    DirectedSprite batSprite = new DirectedSprite( 
	                context, 
	                batBody,
	                new AnimatedLayer(new RectF(0, 0, width * ScreenMetrics.pixelsPerUnit, height * ScreenMetrics.pixelsPerUnit ),
	                		(isBoneBat ? R.drawable.bone_bat : R.drawable.bat), 
	                        context.getResources(), 
	                        Dimensions.heightStepC, 
	                        true,
	                        2
	                        )                
	    );

	    batBody.setUserData(batSprite);
		return batSprite;
		
	}
	
	/**
	 * 
	 * @param layout
	 * @param context
	 */
	public static  RotatingSprite createFramedBox(GameScene layout, Context context, float x, float y)
	{
		// x is multiplied by 10 and y by heightUnit, the same coordinate scaling the platform
		// methods use.
		BodyDef box = new BodyDef();
		box.position.set( new Vec2( x * 10.0F, y * ScreenMetrics.heightUnit ));
		box.type = BodyType.DYNAMIC;
		box.angle = 0;
		// fixedRotation keeps the box upright whatever it hits.
		box.fixedRotation = true;
		
		Body boxBody = layout.timeline.getWorld().createBody(box);
		
		FixtureDef boxFd = new FixtureDef();
 
		boxFd.userData = 3; 
		PolygonShape polyShape = new PolygonShape();
		
		float widthOffset = 1.35F;  
		float heightOffset = 0.8F;
		float heightModi = 1.0694F;
		float width = 2.7F;
		float height = 2.88738F;
		
		// Half extents of 1.35 by 1.0694*1.35 = 1.44369 give a box of 2.7 by 2.88738. These are
		// the width and height used for the sprite rectangle below, and the box's corner sits at
		// the body origin.
		polyShape.setAsBox(widthOffset, heightModi * widthOffset, new Vec2( widthOffset, widthOffset * heightModi ), 0 );
		
		boxFd.shape = polyShape;
		boxFd.friction = 0.7F;
		boxFd.restitution = 0.0F;
		boxFd.density = 0.3F;
		// This full-size fixture adds mass (density 0.3), but its zero mask keeps it out of all
		// contacts.
		boxFd.filter.maskBits = 0x0000;
		boxBody.createFixture(boxFd );
		
		//
		
		polyShape = new PolygonShape();
		// The second box is the same size, but its y centre is 0.8 instead of 1.44369, which moves
		// it about 0.644 toward the body origin. It inherits friction 0.7, restitution 0 and
		// density 0.3 from the reused FixtureDef, and it touches only the BIT_8, BIT_4 and
		// platformCategory categories.
		polyShape.setAsBox(  widthOffset, heightModi * widthOffset, new Vec2( widthOffset, heightOffset ), 0 );
		
		boxFd.shape = polyShape;
		boxFd.userData = -1;
		boxFd.filter.maskBits = Flags.BIT_8 | Flags.BIT_4 | Flags.platformCategory;
		boxBody.createFixture(boxFd);
		
		LittleHappySprite layer = new LittleHappySprite(context.getResources(), 
				new RectF(0, 0,  ScreenMetrics.pixelsPerUnit * width, ScreenMetrics.pixelsPerUnit * height ), 
				Dimensions.screenHeightRef - 2.0F * Dimensions.scaleA );
		
		RotatingSprite body = new RotatingSprite( context, boxBody, layer );
		boxBody.setUserData(body);
		 
		return body;
	}
	
	public static PhysicsBody createFallingStone( Context context, GameScene layout, float boxW, float boxH, World world )
	{
		
		// Width is scaled by 10 and height by heightUnit, matching the platform convention.
		float width = boxW * 10.0F;
		float height = boxH * ScreenMetrics.heightUnit;
		
		BodyDef box = new BodyDef();
		float ratio = 10.0F;
		// x is random in [0, 10). y starts at -1.5 and moves one unit further negative for each
		// point of layout.score.
		box.position.set( new Vec2( (float) Math.random() * ratio , -1.5F - (float)layout.score ));
		box.type = BodyType.DYNAMIC;
		box.angle = 0;
		Body boxBody = layout.timeline.getWorld().createBody(box);
		
		FixtureDef boxFd = new FixtureDef();
		boxFd.density = 0.45F;
		boxFd.restitution = 0.45F;
		
		PolygonShape polyShape = new PolygonShape();
		polyShape.setAsBox( width / 2, height / 2 , new Vec2( width / 2, height / 2 ), 0 );
		boxFd.shape = polyShape;
		boxFd.userData = 3;
		// The stone's only fixture has a zero mask, so the stone has mass (density 0.45) but
		// passes through every other fixture.
		boxFd.filter.maskBits = 0x0000;
		boxBody.createFixture(boxFd );
		
		// Show a randomly selected texture.
		float random = (float)Math.random();
		
		// Frames 7, 9 and 11 each have roughly a one-third chance of being chosen. For example, a
		// random value of 0.5 fails the first test, passes the second and picks 9.
		int texId = 11;
		if( random < .33f )
			texId = 7;
		else if( random < 0.66f )
			texId = 9;
		
		SmokeSprite rock = new SmokeSprite( 
	                context,
	                boxBody,
	                new SimpleLayer(new RectF(0, 0, width * ScreenMetrics.pixelsPerUnit, height * ScreenMetrics.pixelsPerUnit ),
	                        Dimensions.heightStepB,
	                        context.getResources(), 
	                        R.drawable.stone_final_atlas_xml, 
	                        texId, 
	                        2
	                        )                
	    );
		

	    boxBody.setUserData(rock);
		return rock;
		
		
	}
	
	/**
	 * Creates a static textured platform with the default sampling.
	 */
	public static PhysicsBody createPlatform(Context context, GameScene layout, float positionX, float positionY, float width, float height, int colorIndex, int number )
	{
		// Supplies Dimensions.heightStepB as the sampling and a non-mutable layer.
		return createTexturedPlatform( context, layout, positionX, positionY, width, height, colorIndex, number, Dimensions.heightStepB, false );
	}
	
	
	public static PhysicsBody createTexturedPlatform(Context context, GameScene layout, float positionX, float positionY, float width, float height, int colorIndex, int number, float sampling, boolean mutableLayer )
	{
		BodyDef groundBodyDef = new BodyDef();
		float ratio = 10.0F;
		// The static box sits at (10*positionX, heightUnit*positionY) with its corner at that
		// point. For width 2 and height 1, the ground fixture is 20 wide and the surface fixture
		// is 18 wide and 0.82*heightUnit tall, both sharing one centre.
		groundBodyDef.position.set(new Vec2( ratio * positionX ,  ScreenMetrics.heightUnit *positionY  ));
		groundBodyDef.type = BodyType.STATIC;
	    groundBodyDef.angle = 0;
	    
	    Body groundBody = layout.timeline.getWorld().createBody(groundBodyDef);
	    
	    
	    FixtureDef boxFd = new FixtureDef();

	    PolygonShape polyShape = new PolygonShape();
	    polyShape.setAsBox( width * ratio / 2.0F, ScreenMetrics.heightUnit  * height / 2.0F, new Vec2( width * ratio / 2.0F,  ScreenMetrics.heightUnit * height / 2.0F ), 0 );

	    //ground
	    boxFd.shape = polyShape;
	    boxFd.filter.maskBits = 0x0000;
	    boxFd.userData = 3;
	    
	    groundBody.createFixture(boxFd);
	   
		// surface 
	    
	    polyShape = new PolygonShape();
	    polyShape.setAsBox( .9f * (width * ratio/ 2.0F)  , .82f * (ScreenMetrics.heightUnit  * height / 2.0F) ,new Vec2( width * ratio/ 2.0F, ScreenMetrics.heightUnit * height / 2.0F ), 0 );
	    // A fresh FixtureDef gives the surface the library defaults for mask, friction and
	    // density, instead of the ground fixture's zero mask.
	    boxFd = new FixtureDef();
 	    boxFd.shape = polyShape;
	    boxFd.userData = -1;
 	    // Other fixtures touch this surface only if their mask includes category 128.
 	    boxFd.filter.categoryBits = 128;
	    groundBody.createFixture(boxFd);
 	   NumberBorder border = new NumberBorder( 
 			           context,
 			           groundBody,
 	                   number,
 	                   colorIndex,
 	                   sampling,
 	                   mutableLayer
 	   );
	    
	    groundBody.setUserData( border );
		
	    return border;
	}
	
	// Creates a rotated static platform.
	public static PhysicsBody createAngledPlatform(Context context, GameScene layout, float positionX, float positionY, float width, float height, float rotation, int variant )
	{
		BodyDef groundBodyDef = new BodyDef();
		groundBodyDef.position.set(new Vec2( 10.0F * positionX ,  ScreenMetrics.heightUnit *positionY  ));
		groundBodyDef.type = BodyType.STATIC;
	    // Box2D angles are in radians. The body turns about its origin, which is the box corner
	    // rather than its centre.
	    groundBodyDef.angle = rotation;
	    Body groundBody = layout.timeline.getWorld().createBody(groundBodyDef);
	    
	    
	    FixtureDef boxFd = new FixtureDef();
	  
	    PolygonShape polyShape = new PolygonShape();
	    polyShape.setAsBox( width * 10.0F / 2.0F, ScreenMetrics.heightUnit  * height / 2.0F, new Vec2( width * 10.0F / 2.0F,  ScreenMetrics.heightUnit * height / 2.0F ), 0 );
	    
	    boxFd.shape = polyShape;
	    boxFd.userData = 1;
	    boxFd.filter.maskBits = 0x0000;
	    
	    groundBody.createFixture(boxFd);
	    
		// surface 
	    boxFd = new FixtureDef();
	    polyShape = new PolygonShape();
	    // The surface is full width and 80% of the box height around the same centre. Its mask
	    // accepts every category, and its own category is BIT_8.
	    polyShape.setAsBox( 10.0F * width / 2.0F, .8f * (ScreenMetrics.heightUnit  * height / 2.0F), new Vec2( 10.0F * width / 2.0F, ScreenMetrics.heightUnit * height / 2.0F ), 0 );
	    boxFd.shape = polyShape;
	    boxFd.userData = 2;
	    boxFd.filter.maskBits = 65535;
 	    boxFd.filter.categoryBits = Flags.BIT_8;
 	    
	    groundBody.createFixture(boxFd);
	    
	    StoneColumn border = new StoneColumn( 
 			           context,
 			           groundBody,
 	                   variant
 	   );
	    
		groundBody.setUserData( border );
		
	    return border;
	     
	}
	
	// Segmented platform drawn with stone tiles; its tiles start hidden.
	public static PhysicsBody createSegmentedPlatform(Context context, GameScene layout, float positionX, float positionY, float width, float height, float rotation, int kind )
	{
		BodyDef groundBodyDef = new BodyDef();
		groundBodyDef.position.set(new Vec2( 10.0F * positionX ,  ScreenMetrics.heightUnit *positionY  ));
		groundBodyDef.type = BodyType.STATIC;
	    groundBodyDef.angle = rotation;
	    Body groundBody = layout.timeline.getWorld().createBody(groundBodyDef);
	    
	    FixtureDef boxFd = new FixtureDef();
	  
	    PolygonShape polyShape = new PolygonShape();
	    polyShape.setAsBox( width * 10.0F / 2.0F, ScreenMetrics.heightUnit  * height / 2.0F, new Vec2( width * 10.0F / 2.0F,  ScreenMetrics.heightUnit * height / 2.0F ), 0 );
	    
	    //ground
	    boxFd.shape = polyShape;
	    boxFd.userData = 3;
	    boxFd.filter.maskBits = 0x0000;
	    
	    groundBody.createFixture(boxFd);
	   
		// surface 
	    boxFd = new FixtureDef();
	    polyShape = new PolygonShape();
	    // The surface fixture has category BIT_4, and keeps the default mask and friction.
	    polyShape.setAsBox( 10.0F * width / 2.0F, .8f * (ScreenMetrics.heightUnit  * height / 2.0F), new Vec2( 10.0F * width / 2.0F, ScreenMetrics.heightUnit * height / 2.0F ), 0 );
	    
	    boxFd.shape = polyShape;
	    boxFd.userData = -1;
 	    boxFd.filter.categoryBits = Flags.BIT_4;
 	   
	    groundBody.createFixture(boxFd);
	    
	    // Both strips get the full box height in pixels, heightUnit*height*pixelsPerUnit truncated
	    // to an int. The first strip (frame 6) becomes the end tiles and the second (frame 5) the
	    // middle tiles.
	    SegmentedPlatform border =  new SegmentedPlatform( 
	                context,
	                groundBody,
	                kind,  
                    new TileStrip( context.getResources(), (int)((2.0F * (ScreenMetrics.heightUnit * height / 2.0F) * ScreenMetrics.pixelsPerUnit ) ), 0.5110F, 0.5590F,  R.drawable.stone_final_atlas_xml, 6 ),
                    new TileStrip( context.getResources(), (int)((2.0F * (ScreenMetrics.heightUnit * height / 2.0F) * ScreenMetrics.pixelsPerUnit ) ), 0.5110F, 0.5590F,  R.drawable.stone_final_atlas_xml, 5 )
	                );
	    
	    // The platform starts with its visible flag set to false.
	    border.setVisible( false );
		groundBody.setUserData( border );
		
	 
	    return border;
	}
	
	
	
	// Like createSegmentedPlatform, but visible and with a very slippery surface.
	public static PhysicsBody createSlipperyPlatform(Context context, GameScene layout, float positionX, float positionY, float width, float height, float rotation, int kind )
	{
		BodyDef groundBodyDef = new BodyDef();
		groundBodyDef.position.set(new Vec2( 10.0F * positionX ,  ScreenMetrics.heightUnit * positionY  ));
		groundBodyDef.type = BodyType.STATIC;
	    groundBodyDef.angle = rotation;
	    
	    Body groundBody = layout.timeline.getWorld().createBody(groundBodyDef);
	    
	    
	    FixtureDef boxFd = new FixtureDef();
	  
	    PolygonShape polyShape = new PolygonShape();
	    polyShape.setAsBox( width * 10.0F / 2.0F, ScreenMetrics.heightUnit  * height / 2.0F, new Vec2( width * 10.0F / 2.0F,  ScreenMetrics.heightUnit * height / 2.0F ), 0 );
	    
	    //ground
	    boxFd.shape = polyShape;
	    boxFd.userData = 3;
	    boxFd.filter.maskBits = 0x0000;
	    
	    groundBody.createFixture(boxFd);
	   
		// surface 
	    boxFd = new FixtureDef();
	    polyShape = new PolygonShape();
	    polyShape.setAsBox( 10.0F * width / 2.0F, .8f * (ScreenMetrics.heightUnit  * height / 2.0F), new Vec2( 10.0F * width / 2.0F, ScreenMetrics.heightUnit * height / 2.0F ), 0 );
	    
	    boxFd.shape = polyShape;
	    boxFd.userData = -1;
 	    // Friction of 0.01, against the default used by the segmented platform, lets bodies slide
 	    // across this surface.
 	    boxFd.friction = 0.01f;
 	   boxFd.filter.categoryBits = Flags.BIT_4;
 	   
	    groundBody.createFixture(boxFd);
	    
	   // Uses the same strip arguments as createSegmentedPlatform, passed in the same
	   // end-then-middle order.
	   StaticBlock border =  new StaticBlock( 
	                context,
	                groundBody,
	                kind,  
                    new TileStrip( context.getResources(), (int)((2.0F * (ScreenMetrics.heightUnit * height / 2.0F) * ScreenMetrics.pixelsPerUnit ) ), 0.5110F, 0.5590F,  R.drawable.stone_final_atlas_xml, 6 ),
                    new TileStrip( context.getResources(), (int)((2.0F * (ScreenMetrics.heightUnit * height / 2.0F) * ScreenMetrics.pixelsPerUnit ) ), 0.5110F, 0.5590F,  R.drawable.stone_final_atlas_xml, 5 )
	                );
	    
		groundBody.setUserData( border );
		
	 
	    return border;
	}
	
	
	public static PhysicsBody createLaunchedBlock(Context context, GameScene layout, float positionX, float positionY, float scale )
	{
		 float width = 1.5f * scale;
	     float height = 0.564F * width;
	     boolean leftSide = false;
	     
	     // A positionX of 5 or less counts as the left side. That choice sets where the inner
	     // fixture goes, how the sprite rectangle is built and which way the block is launched.
	     if( positionX <= 5 )
	    	 leftSide = true;
	     
	     BodyDef wingObject = new BodyDef();
	     wingObject.position.set( new Vec2( positionX , positionY) );
	     wingObject.type = BodyType.DYNAMIC;
	     wingObject.angle = 0;
	     
	     Body wingObjectBody = layout.timeline.getWorld().createBody(wingObject);
	    
	     FixtureDef wingFixture = new FixtureDef();
	     // As with the bat, the outer shape has zero density and a zero mask, so mass and contacts
	     // come only from the inner fixture.
	     wingFixture.density = 0.00f;
		
	     wingFixture.restitution = 0.45F;
		PolygonShape polyShape = new PolygonShape();
		polyShape.setAsBox(width / 2 , height / 2, new Vec2(width/2, height/2 ), 0);
	    wingFixture.shape = polyShape;
	    wingFixture.filter.maskBits = 0x000;
	    wingFixture.userData = 3;
	    wingObjectBody.createFixture(wingFixture);
	    
	    // Inner collision fixture, placed according to the launch side
	    polyShape = new PolygonShape();
	    float offsetX = 0;
	    float offsetY  = 0;
	    if( leftSide )
	    {
	    	// On the left, the inner box's centre x is 0.108w + 0.225w = 0.333w; on the right it
	    	// is 0.47w + 0.225w = 0.695w. The y centre is 0.645h on both sides. For scale 1 (w
	    	// 1.5, h 0.846), the centre x is 0.4995 or 1.0425 and the centre y is 0.546.
	    	offsetX = 0.108F * width + (width / 2) * (.45F );
	    	offsetY = 0.37F * height + (height/2) * .55F;
	    }
	    else
	    {
	    	offsetX = 0.47F * width + (width / 2) * (.45F );
	    	offsetY = 0.37F * height + (height/2) * .55F;
	    }
	    
	    	
	   
	    polyShape.setAsBox( (width/2) * 0.45F, (height/2) * .55F, new Vec2( offsetX, offsetY),  0);
	    wingFixture.density = 0.5f;
	    wingFixture.restitution = 0.45F;
	    wingFixture.shape = polyShape;
	    wingFixture.filter.maskBits = Flags.BIT_32;
	    wingFixture.userData = -1;
	    
	    wingObjectBody.createFixture(wingFixture);
	    
	    FlippableActor actor = null;
	    float momentum = 1.0F;
	    if( leftSide )
	    {
	    	momentum = 10.0F;
	    	// The left-side rectangle runs from right to left (left = width in pixels, right = 0).
	    	// TileStrip.createSprite builds its mirrored tiles the same way.
	    	actor =  new FlippableActor( 
	                context, 
	                wingObjectBody,
	                new SimpleLayer(new RectF( 2.0F * (width / 2) * ScreenMetrics.pixelsPerUnit, 0, 0, (height / 2) * 2.0F * ScreenMetrics.pixelsPerUnit ),
	                        Dimensions.heightStepC,
	                        context.getResources(), 
	                        R.drawable.blocksandother_final_atlas_xml, 14,
	                        
	                        2
	                        ),
	                leftSide,
	                scale
	    );
	    }
	    else
	    {
	    	momentum = -10.0F;
	    	actor =  new FlippableActor( 
	                context, 
	                wingObjectBody,
	                new SimpleLayer(new RectF( 0, 0, (width / 2) * 2.0F * ScreenMetrics.pixelsPerUnit, (height / 2) * 2.0F * ScreenMetrics.pixelsPerUnit ),
	                		Dimensions.heightStepC, 
	                        context.getResources(), 
	                        R.drawable.blocksandother_final_atlas_xml, 14,
	                        2
	                        ),
	                leftSide,
	                scale
	    		);
	    }
	    
	    
	    // The impulse is the mass reported by the actor's body times (momentum, -force). This
	    // gives a velocity change of (+10, -5) on the left side or (-10, -5) on the right,
	    // whatever the block's size.
	    float force = 5;
	    
	    if( leftSide )
	    	wingObjectBody.applyLinearImpulse( new Vec2( momentum * actor.getBody().getMass(), -force * actor.getBody().getMass() ) , wingObjectBody.getWorldCenter() );
	    else
	    	wingObjectBody.applyLinearImpulse( new Vec2( (momentum) * actor.getBody().getMass(), -force * actor.getBody().getMass() ) , wingObjectBody.getWorldCenter() );
	    

	   
	    wingObjectBody.setUserData( actor );
		return actor;
	     
	}
	

	
}
