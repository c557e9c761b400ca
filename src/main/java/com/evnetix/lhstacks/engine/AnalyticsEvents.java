/*
 * Turns integer event keys from the game into Google Analytics event hits. Each hit is built from
 * a category, an action, a label and an optional value, and is sent through the EasyTracker for
 * the given context. The keys fall into settings changes, menu and dialog button presses, in-game
 * results, and ad load, failure and interaction reports. The switch has no default, so a key
 * without a case sends nothing and raises no error.
 */
package com.evnetix.lhstacks.engine;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

// Contains methods which make it easy to add as many analytics calls as desired within convenient friendly calls.
public class AnalyticsEvents
{
    /**
     * The tracker is looked up on every call, so the class keeps no state between events. Only the
     * in-game, dialog, play-menu and game-over ad cases read byVal. All other keys send a fixed
     * value or none, whatever byVal holds.
     */
    public static void sendEvent(Context context, int eventKey, String label, int byVal)
    {
        // Get tracker.
        EasyTracker tracker = EasyTracker.getInstance(context);

        // What game event are we dealing with?
        switch(eventKey)
        {
            // Turn on music.
            case 0:
            {
                // Option events carry the new state as the value: 1 for turn_on and 0 for
                // turn_off. So the on and off hits for one setting differ in both action and
                // value.
                tracker.send(MapBuilder.createEvent("option_event", "turn_on", "music", Long.valueOf(1)).build());
                break;
            }
            // Turn off music.
            case 1:
            {
                tracker.send(MapBuilder.createEvent("option_event", "turn_off", "music", Long.valueOf(0)).build());
                break;
            }

            // Turn on sfx.
            case 2:
            {
                tracker.send(MapBuilder.createEvent("option_event", "turn_on", "sfx", Long.valueOf(1)).build());
                break;
            }
            // Turn off sfx.
            case 3:
            {
                tracker.send(MapBuilder.createEvent("option_event", "turn_off", "sfx", Long.valueOf(0)).build());
                break;
            }

            // Turn on vibration.
            case 4:
            {
                tracker.send(MapBuilder.createEvent("option_event", "turn_on", "vibration", Long.valueOf(1)).build());
                break;
            }
            // Turn off vibration.
            case 5:
            {
                tracker.send(MapBuilder.createEvent("option_event", "turn_off", "vibration", Long.valueOf(0)).build());
                break;
            }
            // Turn on analytics.
            case 6:
            {
                tracker.send(MapBuilder.createEvent("option_event", "turn_on", "analytics", Long.valueOf(1)).build());
                break;
            }
            // Turn off analytics.
            case 7:
            {
                tracker.send(MapBuilder.createEvent("option_event", "turn_off", "analytics", Long.valueOf(0)).build());
                break;
            }
            // View privacy policy.
            case 8:
            {
                // Pure UI hits pass a null value and report only category, action and label.
                tracker.send(MapBuilder.createEvent("ui_event", "view", "privacy_policy", null).build());
                break;
            }
            // View terms of service.
            case 9:
            {
                tracker.send(MapBuilder.createEvent("ui_event", "view", "terms_of_service", null).build());
                break;
            }
            // View about text.
            case 10:
            {
                // Unlike the privacy policy and terms views, the about text reports the action
                // "interact" rather than "view".
                tracker.send(MapBuilder.createEvent("ui_event", "interact", "about_text", null).build());
                break;
            }

            // Main Menu Play button.
            case 11:
            {
                tracker.send(MapBuilder.createEvent("ui_event", "button_press", "mm_play_button", null).build());
                break;
            }
            // Main Menu High Scores button.
            case 12:
            {
                tracker.send(MapBuilder.createEvent("ui_event", "button_press", "mm_high_scores_button", null).build());
                break;
            }
            // Main Menu Adventure button.
            case 13:
            {
                tracker.send(MapBuilder.createEvent("ui_event", "button_press", "mm_adventure_button", null).build());
                break;
            }
            // Main Menu Options button.
            case 14:
            {
                tracker.send(MapBuilder.createEvent("ui_event", "button_press", "mm_options_button", null).build());
                break;
            }
            // Main Menu Share Coin button.
            case 82:
            {
                // Key 82 sits apart from the other main-menu keys (11 to 14) but uses the same
                // "mm_" label style and the same category and action.
                tracker.send(MapBuilder.createEvent("ui_event", "button_press", "mm_share_coin_button", null).build());
                break;
            }

            // Main menu ad.
            case 89:
            {
                // Each ad placement uses consecutive keys for loaded, failed and interacted. Here
                // those are 89, 90 and 91. The game-over placement uses 93 to 95, and the
                // interattempt placement uses 97 to 100.
                tracker.send(MapBuilder.createEvent("ad_event", "passive_loaded", "main_menu_ad", null).build());
                break;
            }
            case 90:
            {
                tracker.send(MapBuilder.createEvent("ad_event", "load_fail", "main_menu_ad", null).build());
                break;
            }
            case 91:
            {
                tracker.send(MapBuilder.createEvent("ad_event", "interact", "main_menu_ad", null).build());
                break;
            }

            // Game over distance.
            case 18:
            {
                // byVal is widened from int to long, so a run that ended at distance 57 sends the
                // value 57.
                tracker.send(MapBuilder.createEvent("ingame_event", "game_over", "GO_distance", Long.valueOf(byVal)).build());
                break;
            }
            // Game over blocks used.
            case 19:
            {
                tracker.send(MapBuilder.createEvent("ingame_event", "game_over", "GO_blocks_used", Long.valueOf(byVal)).build());
                break;
            }

            // Game over ad.
            case 93:
            {
                // The game-over ad keys carry byVal as their value, while the main-menu and
                // interattempt ad keys send null.
                tracker.send(MapBuilder.createEvent("ad_event", "passive_loaded", "game_over_ad", Long.valueOf(byVal)).build());
                break;
            }
            case 94:
            {
                tracker.send(MapBuilder.createEvent("ad_event", "load_fail", "game_over_ad", Long.valueOf(byVal)).build());
                break;
            }
            case 95:
            {
                tracker.send(MapBuilder.createEvent("ad_event", "interact", "game_over_ad", Long.valueOf(byVal)).build());
                break;
            }

            // Game over play dialog: share coin.
            case 46:
            {
                // The dialog keys 45 to 47 are listed out of numeric order here. Switch matching
                // does not depend on case order, so this has no effect.
                tracker.send(MapBuilder.createEvent("ingame_event", "button_press", "go_dialog_sharecoin_button", Long.valueOf(byVal)).build());
                break;
            }
            // Game over play dialog: try again button.
            case 45:
            {
                tracker.send(MapBuilder.createEvent("ingame_event", "button_press", "go_dialog_reset_button", Long.valueOf(byVal)).build());
                break;
            }
            // Game over play dialog: main menu.
            case 47:
            {
                tracker.send(MapBuilder.createEvent("ingame_event", "button_press", "go_dialog_mainmenu_button", Long.valueOf(byVal)).build());
                break;
            }

            // Play menu screenshot.
            case 41:
            {
                // The play-menu keys 40 to 42 share the "ingame_event" category and "button_press"
                // action with the game-over dialog buttons. They differ only in the label prefix,
                // "menu_" against "go_dialog_".
                tracker.send(MapBuilder.createEvent("ingame_event", "button_press", "menu_screenshot_button", Long.valueOf(byVal)).build());
                break;
            }
            // Play menu reset button.
            case 40:
            {
                tracker.send(MapBuilder.createEvent("ingame_event", "button_press", "menu_reset_button", Long.valueOf(byVal)).build());
                break;
            }
            // Play menu main menu button.
            case 42:
            {
                tracker.send(MapBuilder.createEvent("ingame_event", "button_press", "menu_mainmenu_button", Long.valueOf(byVal)).build());
                break;
            }

            // Interattempt ads events.
            case 97:
            {
                tracker.send(MapBuilder.createEvent("ad_event", "passive_loaded", "interattempt_ad", null).build());
                break;
            }
            case 98:
            {
                tracker.send(MapBuilder.createEvent("ad_event", "load_fail", "interattempt_ad", null).build());
                break;
            }
            case 99:
            {
                tracker.send(MapBuilder.createEvent("ad_event", "interact", "interattempt_ad", null).build());
                break;
            }
            case 100:
            {
                // Key 100 is the only ad key with the action "opened"; the main-menu and game-over
                // placements have no matching key.
                tracker.send(MapBuilder.createEvent("ad_event", "opened", "interattempt_ad", null).build());
                break;
            }
        }
    }
}
