/*
 * Drives PlayerController over a plain engine object without Robolectric: every state change goes
 * into one queue and every completed async engine command into another. Each test starts from an
 * opened player, because setUp initializes the controller and opens a stream. A test then sends
 * commands and waits for the matching state, checking the engine's numeric state afterwards.
 * Waiting takes items off the queues and skips the ones that don't match, so states must be
 * awaited in the order they happen.
 */
package com.ixletor.vstb.nexplayer.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContextWrapper;

import com.lanlaza.nexplayerengine.NexPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The controller's queued commands drive the engine (its stand-in) through its states.
 */
public class PlayerControllerTest {

	private final BlockingQueue<PlayerState> states = new LinkedBlockingQueue<PlayerState>();
	private final BlockingQueue<Integer> commands = new LinkedBlockingQueue<Integer>();
	private NexPlayer engine;
	private PlayerController controller;

	@Before
	public void setUp() {
		// Static engine settings: 60000 ms of content for every engine made after this point.
		NexPlayer.contentDuration = 60000;
		NexPlayer.timeInterval = 100;
		engine = new NexPlayer();
		controller = new PlayerController(engine);
		controller.addStateListener(new StateCallback() {
			@Override
			public void onStateChange(PlayerState newState) {
				states.add(newState);
			}
		});
		// Only completed async commands are recorded; the other forwarded calls keep
		// ForwardingListener's behaviour.
		controller.setListener(new ForwardingListener(null) {
			@Override
			public void onAsyncCmdComplete(NexPlayer player, int command, int result, int param1, int param2) {
				commands.add(command);
			}
		});
		assertTrue(controller.initialize(new ContextWrapper(null), "model", "model", 0, 1));
		controller.open("http://127.0.0.1:18080/stream.m3u8", null, 1, 0, 0);
		await(PlayerState.OPENED);
	}

	@After
	public void tearDown() {
		// Releases the controller after every test, including the one that already released it.
		controller.release();
	}

	@Test
	public void playPauseResumeSeekStop() throws Exception {
		assertEquals(60000, controller.getContentDuration());
		controller.startAt(5000);
		await(PlayerState.STARTED);
		// getEngineState reads 3 after start; the pause, stop and release checks expect 4, 2 and
		// 0.
		assertEquals(3, controller.getEngineState());

		controller.pause();
		await(PlayerState.PAUSED);
		assertEquals(4, controller.getEngineState());

		controller.resume();
		// Resume and seek are issued back to back; the seek first gives ATTEMPTING_SEEK and then
		// STARTED again.
		controller.seek(30000);
		await(PlayerState.ATTEMPTING_SEEK);
		await(PlayerState.STARTED);
		assertEquals(3, controller.getEngineState());

		controller.stop();
		await(PlayerState.STOPPED);
		assertEquals(2, controller.getEngineState());
	}

	@Test
	public void releaseWhilePlayingStopsAndClosesFirst() throws Exception {
		controller.startAt(0);
		await(PlayerState.STARTED);

		controller.release();
		await(PlayerState.CLOSED);
		await(PlayerState.RELEASED);
		assertEquals(0, controller.getEngineState());
		// the engine was stopped (8) and closed (4) before it was released
		awaitCommand(8);
		// Waited for after 8 has been taken off the queue, so this also checks that close came
		// after stop.
		awaitCommand(4);
	}

	@Test
	public void endOfContentStopsThePlayer() throws Exception {
		controller.close();
		await(PlayerState.CLOSED);
		// A 300 ms content length, set after the close so that it applies to the next open;
		// playback then ends on its own and the player stops without a stop command.
		NexPlayer.contentDuration = 300;
		controller.open("http://127.0.0.1:18080/short.m3u8", null, 1, 0, 0);
		await(PlayerState.OPENED);

		controller.startAt(0);
		await(PlayerState.STARTED);
		await(PlayerState.STOPPED);
		assertEquals(2, controller.getEngineState());
	}

	private void awaitCommand(int expected) throws InterruptedException {
		Integer command;
		// Each poll waits up to 10 s and returns null on timeout, which ends the loop; other
		// commands are dropped on the way.
		while ((command = commands.poll(10, TimeUnit.SECONDS)) != null) {
			if (command == expected) {
				return;
			}
		}
		fail("no engine command " + expected);
	}

	private void await(PlayerState expected) {
		try {
			PlayerState state;
			// As with commands, each poll waits up to 10 s and states that don't match are
			// dropped.
			while ((state = states.poll(10, TimeUnit.SECONDS)) != null) {
				if (state == expected) {
					return;
				}
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag and then falls through to the failure.
			Thread.currentThread().interrupt();
		}
		// The failure message includes the controller's text to show where it stopped.
		fail("no " + expected + ", controller " + controller);
	}
}
