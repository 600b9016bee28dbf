package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's player class: the host sets the game's activity here.
 */
public class UnityPlayer
{
	public static Activity currentActivity;
}
