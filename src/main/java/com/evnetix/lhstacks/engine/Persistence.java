/*
 * Holds the game's settings and adventure progress in one process-wide pair of records, read and
 * written through integer selectors. Boolean and int selectors map onto GameData fields, and
 * double selector 8 maps onto the ProgressData value. Any selector without a case throws
 * RuntimeException, except in loadData and saveData, which ignore it. loadData and saveData pass
 * these same record objects to EncryptedStorage, which fills or serialises them in place, so the
 * getters see the last load plus any later changes. Until loadData runs, the getters return
 * whatever the records held when constructed.
 */
package com.evnetix.lhstacks.engine;

import android.content.Context;

// Stores data which needs to be kept between sessions.
public class Persistence
{
    // Aggregates and other data.
    private static GameData gameData;
    private static ProgressData progress;
    /**
     * This is the monitor shared by the boolean, double, load and save methods. loadData and
     * saveData hold it for the whole file read or write. A boolean or double setter called
     * meanwhile therefore waits until that record is complete instead of changing a field partway
     * through.
     */
    private static Object lock;

    // Static initialisation.
    static
    {
        lock = new Object();
        // Created once, when the class is first used. These objects are never replaced, only
        // mutated, which is what lets EncryptedStorage load into them and the getters see the
        // result.
        gameData = new GameData();
        progress = new ProgressData();
    }

    // Flips a boolean value.
    public static void toggleBoolean(int selector)
    {
        // Boolean selectors are 0, 1, 3, 4, 5, 6, 30, 32 and 33. They differ from the
        // AnalyticsEvents keys for the same settings; for example, vibration is 6 here and 4
        // there. Any other selector throws.
        synchronized(lock)
        {
            // Gaps in the selector range, such as 2 and 31, reach the default and throw like any
            // other unknown value.
            switch(selector)
            {
                case 6:
                {
                    gameData.vibrationOn = (!gameData.vibrationOn);
                    break;
                }
                case 0:
                {
                    gameData.spareFlag0 = (!gameData.spareFlag0);
                    break;
                }
                case 1:
                {
                    gameData.analyticsOn = (!gameData.analyticsOn);
                    break;
                }
                case 3:
                {
                    gameData.spareFlag3 = (!gameData.spareFlag3);
                    break;
                }
                case 4:
                {
                    gameData.sfxOn = (!gameData.sfxOn);
                    break;
                }
                case 5:
                {
                    gameData.musicOn = (!gameData.musicOn);
                    break;
                }
                case 30:
                {
                    gameData.showFingerHint = (!gameData.showFingerHint);
                    break;
                }
                case 32:
                {
                    gameData.tutorialDone = (!gameData.tutorialDone);
                    break;
                }
                case 33:
                {
                    gameData.ratingPrompted = (!gameData.ratingPrompted);
                    break;
                }
                default:
                {
                    // The throw happens inside the synchronized block; leaving the block by
                    // exception still releases the lock, so a bad selector does not block later
                    // callers.
                    throw new RuntimeException("Persistance: Tried to set a boolean value for an unrecognised value selector.");
                }
            }
        }
    }

    // Sets a boolean value.
    public static void setBoolean(int selector, boolean value)
    {
        synchronized(lock)
        {
            // This uses the same selector-to-field mapping as toggleBoolean and getBoolean. A new
            // flag needs a case in all three methods. To survive a restart, it also needs a slot
            // at the same position in both EncryptedStorage.saveGameData and loadGameData.
            switch(selector)
            {
                case 6:
                {
                    gameData.vibrationOn = value;
                    break;
                }
                case 0:
                {
                    gameData.spareFlag0 = value;
                    break;
                }
                case 1:
                {
                    gameData.analyticsOn = value;
                    break;
                }
                case 3:
                {
                    gameData.spareFlag3 = value;
                    break;
                }
                case 4:
                {
                    gameData.sfxOn = value;
                    break;
                }
                case 5:
                {
                    gameData.musicOn = value;
                    break;
                }
                case 30:
                {
                    gameData.showFingerHint = value;
                    break;
                }
                case 32:
                {
                    gameData.tutorialDone = value;
                    break;
                }
                case 33:
                {
                    gameData.ratingPrompted = value;
                    break;
                }
                default:
                {
                    throw new RuntimeException("Persistance: Tried to set a boolean value for an unrecognised value selector.");
                }
            }
        }
    }

    // Fetches a boolean value.
    public static boolean getBoolean(int selector)
    {
        synchronized(lock)
        {
            // Each case returns from inside the synchronized block, and the lock is released on
            // the way out.
            switch(selector)
            {
                case 6:
                {
                    return gameData.vibrationOn;
                }
                case 0:
                {
                    return gameData.spareFlag0;
                }
                case 1:
                {
                    return gameData.analyticsOn;
                }
                case 3:
                {
                    return gameData.spareFlag3;
                }
                case 4:
                {
                    return gameData.sfxOn;
                }
                case 5:
                {
                    return gameData.musicOn;
                }
                case 30:
                {
                    return gameData.showFingerHint;
                }
                case 32:
                {
                    return gameData.tutorialDone;
                }
                case 33:
                {
                    return gameData.ratingPrompted;
                }
                default:
                {
                    throw new RuntimeException("Persistance: Tried to get a boolean value for an unrecognised value selector.");
                }
            }
        }
    }

    // Sets a double value.
    public static void setDouble(int selector, double value)
    {
        synchronized(lock)
        {
            switch(selector)
            {
                case 8:
                {
                    // This truncates toward zero to one decimal place before storing. For example,
                    // 12.37 becomes 123.7, then 123, then 12.3. A value of -0.25 gives -0.2, which
                    // ProgressData.setValue then clamps to 0. The int cast saturates, so any value
                    // above about 214748364.7 is stored as 214748364.7.
                    progress.setValue((int)(value * 10) / 10.0);
                    break;
                }
                default:
                {
                    throw new RuntimeException("Persistence: Tried to set a double value for an unrecognised value selector.");
                }
            }
        }
    }

    // Sets an int value.
    public static void setInt(int selector, int value)
    {
        // Selector 80 is the level restart count and 81 the menu start count. The restart count is
        // never written by EncryptedStorage, so it does not survive the process.
        switch(selector)
        {
            case 80:
            {
                gameData.levelRestarts = value;
                break;
            }

            // The value is written directly with no cap; the ceiling applies only in incrementInt.
            // So setInt(81, 20) stores 20, and later increments leave it at 20.
            case 81:
            {
                gameData.menuStarts = value;
                break;
            }

            default:
            {
                throw new RuntimeException("Persistance: Tried to set an integer value for an unrecognised value selector.");
            }
        }
    }

    // Fetches an int value.
    public static int getInt(int selector)
    {
        switch(selector)
        {
            case 80:
            {
                return gameData.levelRestarts;
            }

            case 81:
            {
                return gameData.menuStarts;
            }

            default:
            {
                throw new RuntimeException("Persistance: Tried to get an integer value for an unrecognised value selector.");
            }
        }
    }

    // Increments an int value.
    public static void incrementInt(int selector)
    {
        switch(selector)
        {
            case 80:
            {
                // This count has no upper limit. Once it reaches Integer.MAX_VALUE, the next
                // increment wraps to Integer.MIN_VALUE, as Java int arithmetic does.
                gameData.levelRestarts++;
                break;
            }

            case 81:
            {
                // The count stops increasing once it reaches 7; at 6 it still increments once.
                if(gameData.menuStarts <= 6)
                {
                    // menuStarts is saved with the game data, so the cap holds across restarts: a
                    // loaded value of 7 is never raised.
                    gameData.menuStarts++;
                }
                break;
            }

            default:
            {
                throw new RuntimeException("Persistance: Tried to increment an integer value for an unrecognised value selector.");
            }
        }
    }

    // Fetches a double value.
    public static double getDouble(int id)
    {
        synchronized(lock)
        {
            // There is no default case, so an unknown id falls out of the switch and reaches the
            // throw below.
            switch(id)
            {
                case 8:
                {
                    return progress.getValue();
                }
            }

            throw new RuntimeException("Persistence: Tried to get a double value from an unrecognised value selector.");
        }
    }

    // Overwrite loaded values with those from storage.
    // Note that encryption keys (for values which are encrypted) must already be initialised for this.
    public static void loadData(Context context, int dataValue)
    {
        // Selectors are 17 for game data, 18 for progress and 20 for both; others do nothing.
        synchronized(lock)
        {
            switch(dataValue)
            {
                case 17:
                {
                    // loadGameData leaves gameData as it is when the file is missing or cannot be
                    // read or decrypted.
                    EncryptedStorage.loadGameData(context, gameData);
                    break;
                }
                case 18:
                {
                    // A missing progress file resets the value to 0, while an unreadable one
                    // leaves the current value unchanged.
                    EncryptedStorage.loadProgressData(context, progress);
                    break;
                }
                case 20:
                {
                    // Game data loads before progress, and each reads its own file. An unreadable
                    // game-data file just returns early, and progress still loads afterwards.
                    EncryptedStorage.loadGameData(context, gameData);
                    EncryptedStorage.loadProgressData(context, progress);
                    break;
                }
            }
        }
    }

    // Overwrite stored values with loaded values.
    public static void saveData(Context context, int dataValue)
    {
        // Selectors are 13 for game data, 14 for progress and 16 for both; others do nothing.
        synchronized(lock)
        {
            // These selector numbers differ from loadData's (13, 14 and 16 against 17, 18 and 20),
            // so passing a load selector here writes nothing.
            switch(dataValue)
            {
                case 13:
                {
                    // The output file is replaced whole on each save. Saving after a failed load
                    // therefore writes out whatever gameData holds at that moment.
                    EncryptedStorage.saveGameData(context, gameData);
                    break;
                }
                case 14:
                {
                    EncryptedStorage.saveProgressData(context, progress);
                    break;
                }
                case 16:
                {
                    // Both files are written under a single hold of the lock, so no boolean or
                    // double setter can change a value between the two writes.
                    EncryptedStorage.saveGameData(context, gameData);
                    EncryptedStorage.saveProgressData(context, progress);
                    break;
                }
            }
        }
    }
}
