package com.evnetix.lhstacks.engine;

// Settings and counters kept between sessions, encrypted within local storage. The defaults are a
// first run's: every switch the menu shows on, the finger hint still to show, nothing prompted.
public class GameData
{
    // The analytics setting (selector 1).
    public boolean analyticsOn = true;
    // The sound effects setting (selector 4).
    public boolean sfxOn = true;
    // The music setting (selector 5).
    public boolean musicOn = true;
    // The vibration setting (selector 6).
    public boolean vibrationOn = true;
    // Whether the finger hint is still to show (selector 30).
    public boolean showFingerHint = true;

    // Selectors 0 and 3: stored, but nothing reads them.
    public boolean spareFlag0 = true;
    public boolean spareFlag3 = true;
    /**
     * These two start false, unlike the switches above, because a first run has prompted nothing.
     */
    public boolean tutorialDone = false;
    public boolean ratingPrompted = false;

    // Selector 81: the menu start count, from 1; the banner shows once it reaches 4.
    public int menuStarts = 1;
    // Selector 80: the level restart count, not stored.
    public int levelRestarts = 0;
}
