package com.quanonia.host;

import android.app.Activity;
import android.widget.TextView;

import com.quanonia.application.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.engine.Engine;

/**
 * The start command (see README): starts MainActivity under Robolectric as Android does and prints
 * what the screen shows, each activity the game started, and what the engine was handed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	@Test
	public void start()
	{
		MainActivity game = Host.start(null).get();
		System.out.println("== " + game.getClass().getName() + (game.isFinishing() ? " (finishing)" : " (running)"));
		Activity started = Host.startNext(game);
		while (started != null)
		{
			TextView status = started.findViewById(com.quanonia.obb_downloader.R.id.statusText);
			System.out.println("== started " + started.getClass().getName() + (status != null ? ": " + status.getText() : ""));
			started = Host.startNext(started);
		}
		for (String dialog : Host.dialogs())
			System.out.println("dialog: " + dialog);
		System.out.println("== engine calls");
		for (Engine.Call call : Engine.all())
			System.out.println(call);
	}
}
