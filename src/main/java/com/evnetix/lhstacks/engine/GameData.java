package com.evnetix.lhstacks.engine;

// Settings and counters kept between sessions, encrypted within local storage. The defaults are a
// first run's: every switch the menu shows on, the finger hint still to show, nothing prompted.
public class GameData
{
    // Read as the analytics setting (selector 1).
    public boolean sfxOn = true;
    // Read as the sound effects setting (selector 4).
    public boolean analyticsOn = true;
    // Read as the music setting (selector 5).
    public boolean notificationsOn = true;
    // Read as the vibration setting (selector 6).
    public boolean adsOn = true;
    // Read as whether the finger hint is still to show (selector 30).
    public boolean hintsShown = true;

    public boolean musicOn = true;
    public boolean vibrationOn = true;
    public boolean tutorialDone = false;
    public boolean ratingPrompted = false;

    // Selector 81: the menu start count, from 1; the banner shows once it reaches 4.
    public int level = 1;
    // Selector 80, not stored.
    public int coins = 0;
}
