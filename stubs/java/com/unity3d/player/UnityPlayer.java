package com.unity3d.player;

/**
 * Stand-in for Unity's UnityPlayer (unity-classes.jar, published nowhere). The real one hands a
 * message to a script on a game object; here each message is printed as one line,
 * "object.method message", for the game's part (GameHost) and the tests to read.
 */
public final class UnityPlayer {
    private UnityPlayer() {
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println(gameObject + "." + method + " " + message);
        System.out.flush();
    }
}
