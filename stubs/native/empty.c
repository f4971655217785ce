/* Stand-in for the native libraries libgame.so (the Cocos2d-x engine with the game) and
 * libmegjb.so (the billing SDK's native part), which can't be had here. The build compiles this
 * empty source into both, so that System.loadLibrary finds them. */
