package com.quanonia.application;

/**
 * The launcher activity (BuildConfig.ACTIVITY_NAME), which notifications also open.
 */
public class MainActivity extends GameActivity
{
}
