/**
 * Holds the default screen size and a full-screen flag as static settings.
 */
public final class GameConfig {
    
    // Screen dimensions
    public static int screenWidth = 176;
    public static int screenHeight = 222;
        
    public static boolean fullScreen = true;
}
