/*
 * Serialises control of one NexPlayer through a single command queue: public methods enqueue
 * commands and return, while runCommandLoop takes them in batches, collapses redundant ones and
 * executes them one at a time under the lock. executeCommand compares each command with the
 * current PlayerState, first runs the stop or close steps a command needs and then runs the
 * command itself. State changes go through setState, which signals stateChanged and notifies the
 * registered callbacks. The awaitState methods wait on that condition, poll the engine state and
 * give up after a timeout or when a release is queued. release ends the loop once its command has
 * run.
 */
package com.ixletor.vstb.nexplayer.core;

import android.content.Context;
import android.view.SurfaceHolder;

import com.lanlaza.nexplayerengine.NexALFactory;
import com.lanlaza.nexplayerengine.NexContentInformation;
import com.lanlaza.nexplayerengine.NexPlayer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class PlayerController
{
	/**
	 * When set, awaitState keeps waiting even with a release queued, stops waiting once STOPPED is
	 * reached, and a WaitForStateTask that times out returns without running its task.
	 */
	public static boolean skipLoops = false;
	/**
	 * Message fragments used in exceptions, describeState and toString.
	 */
	private static final String[] ms;
	
	/**
	 * Length of the single wait in awaitStateOrForce before a forced state change is scheduled.
	 */
	private static final int WAIT_MILLIS = 1500;

	/**
	 * Poll interval of awaitState; TIMEOUT_SECONDS bounds the total number of polls and the run
	 * time of each command.
	 */
	private static final int SHORT_WAIT_SECONDS = 2;

	private static final int TIMEOUT_SECONDS = 60;
	
	NexPlayer player;
	/**
	 * Filled by the public methods from any thread and drained only by runCommandLoop.
	 */
	private BlockingQueue<Command> commandQueue;
	final ReentrantLock lock;
	Condition stateChanged;
	NexPlayer.IListener listener;
	private List<StateCallback> stateListeners;
	NexALFactory alFactory;
	PlayerState state;
	/**
	 * These three instances are reused for every stop, close and release, both when queued and
	 * when executeCommand runs them as steps of another command, so collapseToRelease and
	 * awaitState can look for the one release command.
	 */
	private Command stopCommand;
	private Command closeCommand;
	private Command releaseCommand;
	
	static  {
		final String[] encoded = {
				"", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", ""
		};
		final String[] decoded = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] c = encoded[n].toCharArray();
			for (int i = 0; i < c.length; i++) {
				c[i] ^= (i%5 == 0)?52 :(i%5 == 3)?9 :(i%5 == 1)?64 :(i%5 == 2)?51 : 49;
			}
			decoded[n] = new String(c).intern();
		}
		ms = decoded;
	}

	public PlayerController(final NexPlayer player) {
		this.alFactory = null;
		this.player = null;
		this.commandQueue = new LinkedBlockingQueue<Command>();
		// Fair lock: waiting threads acquire it roughly in arrival order.
		this.lock = new ReentrantLock(true);
		this.stateChanged = this.lock.newCondition();
		this.stateListeners = new ArrayList<StateCallback>();
		this.closeCommand = new CloseCommand(this, CommandType.CLOSE);
		this.stopCommand = new StopCommand(this, CommandType.STOP);
		this.releaseCommand = new ReleaseCommand(this, CommandType.RELEASE);
		this.player = player;
		this.state = PlayerState.NOT_INITIALIZED;
		this.startWorker();
		if (skipLoops) {
			NexPlayer.a = !NexPlayer.a;
		}
	}

	/**
	 * Blocks the caller for up to 60 s while the worker runs the init task; a timeout,
	 * interruption or any failure of the task returns false, and the queued command may still run
	 * later.
	 */
	public boolean initialize(final Context context, final String className, final String licenseKey, final int n, final int n2) {
		final FutureTask<Boolean> futureTask = new FutureTask<Boolean>(new InitTask(this, context, className, licenseKey, n, n2));
		this.commandQueue.add(new InitCommand(this, CommandType.INIT, futureTask));
		boolean booleanValue = false;
		try {
			booleanValue = futureTask.get(60L, TimeUnit.SECONDS);
			return booleanValue;
		}
		catch (Exception ex) {
			return booleanValue;
		}
	}

	private void startWorker() {
		TaskExecutor.execute(new WorkerLoop(this));
	}

	public void runCommandLoop() throws InterruptedException {
		while (true) {
			final List<Command> pending = new LinkedList<Command>();
			// take blocks until at least one command arrives; drainTo then adds everything else
			// already queued to the same batch.
			pending.add(commandQueue.take());
			commandQueue.drainTo(pending);
			while (!pending.isEmpty()) {
				// The collapses run again before every command, so commands that were drained in
				// after the previous command are collapsed too.
				this.collapseToRelease(pending);
				this.collapseTo(pending, CommandType.OPEN);
				this.collapseTo(pending, CommandType.CLOSE);
				this.collapseStartStop(pending);
				final Command command = pending.remove(0);
				try {
					this.executeCommand(command);
				} catch (RuntimeException ex) {}
				// Returning ends the loop, so commands queued after the release are never
				// executed.
				if (command.getType() == CommandType.RELEASE) {
					return;
				}
				this.commandQueue.drainTo(pending);
			}
		}
	}

	/**
	 * A queued release makes every other pending command pointless, so the batch is cut down to
	 * that release alone.
	 */
	private void collapseToRelease(final List<Command> list) {
		if (list.contains(this.releaseCommand) && list.size() > 1) {
			list.clear();
			list.add(this.releaseCommand);
		}
	}

	// Drops everything from the first command of the given type up to, but not including, its last occurrence.
	private void collapseTo(final List<Command> list, final CommandType commandType) {
		int first = Integer.MAX_VALUE;
		int last = -1;
		int index = 0;
		final Iterator<Command> iterator = list.iterator();
		while (iterator.hasNext()) {
			final Command command = iterator.next();
			if (command.getType() == commandType) {
				first = Math.min(first, index);
				last = index;
			}
			++index;
		}
		if (first < last) {
			removeRange(list, first, last);
		}
	}

	// A start followed by a stop, with only pause, resume or seek in between, is dropped up to and including that stop.
	private void collapseStartStop(final List<Command> list) {
		int stopIndex = -1;
		int startIndex = Integer.MAX_VALUE;
		int index = 0;
		final Set<CommandType> inBetween = EnumSet.of(CommandType.PAUSE, CommandType.RESUME, CommandType.SEEK);
		final Iterator<Command> iterator = list.iterator();
		while (iterator.hasNext()) {
			final Command command = iterator.next();
			// startIndex keeps the earliest START since the last reset and stopIndex the latest
			// STOP, so a STOP before any START leaves startIndex above stopIndex and nothing is
			// removed.
			if (command.getType() == CommandType.START) {
				startIndex = Math.min(startIndex, index);
			} else if (command.getType() == CommandType.STOP) {
				stopIndex = index;
			} else if (!inBetween.contains(command.getType())) {
				stopIndex = -1;
				startIndex = Integer.MAX_VALUE;
			}
			++index;
		}
		if (startIndex < stopIndex) {
			removeRange(list, startIndex, stopIndex + 1);
		}
	}

	/**
	 * Removes the half-open range [from, to) with the iterator, so indices stay those of the
	 * original list while removing.
	 */
	private void removeRange(final List<Command> list, final int from, final int to) {
		int index = 0;
		final Iterator<Command> iterator = list.iterator();
		while (iterator.hasNext()) {
			iterator.next();
			if (index >= from && index < to) {
				iterator.remove();
			}
			++index;
		}	
	}

	/**
	 * Runs with the lock held; nested calls for the stop and close steps take the reentrant lock
	 * again and return before the outer command continues.
	 */
	private void executeCommand(final Command command) {
		this.lock.lock();
		try {
			// Settle pending pause, resume and seek transitions first
			while (this.state == PlayerState.ATTEMPTING_PAUSE || this.state == PlayerState.ATTEMPTING_RESUME || this.state == PlayerState.ATTEMPTING_SEEK) {
				if (this.state == PlayerState.ATTEMPTING_PAUSE) {
					awaitStateOrForce(PlayerState.PAUSED, PlayerState.ATTEMPTING_PAUSE);
				}
				if (this.state == PlayerState.ATTEMPTING_RESUME) {
					awaitStateOrForce(PlayerState.STARTED, PlayerState.ATTEMPTING_RESUME);
				}
				if (this.state == PlayerState.ATTEMPTING_SEEK) {
					awaitState(PlayerState.STARTED);
				}
			}
			// Dispatch on command type, then on the current state; commands that need another state first
			// run the required commands and are then executed again.
			switch (CommandCases.$COMMAND_CASES[command.getType().ordinal()]) {
			case 1:
				switch (CommandCases.$STATE_CASES[this.state.ordinal()]) {
				case 1:
					completeCommand(command);
					break;
				default:
					break;
				}
				return;
			case 2:
				switch (CommandCases.$STATE_CASES[this.state.ordinal()]) {
				case 1:
					// Thrown inside the command loop, where runCommandLoop catches it and drops
					// the command.
					throw new IllegalStateException(PlayerController.ms[12] + command + PlayerController.ms[11]);
				case 2:
					completeCommand(command);
					break;
				case 3:
					awaitState(PlayerState.OPENED);
					// fall through
				case 4:
					// Repeating the command after the close step dispatches it again against the
					// new state.
					executeCommand(this.closeCommand);
					executeCommand(command);
					break;
				case 5:
					awaitState(PlayerState.STARTED);
					// fall through
				case 6:
				case 7:
					executeCommand(this.stopCommand);
					executeCommand(this.closeCommand);
					executeCommand(command);
					break;
				case 8:
					awaitState(PlayerState.STOPPED);
					// fall through
				case 9:
					executeCommand(this.closeCommand);
					executeCommand(command);
					break;
				case 10:
					completeCommand(command);
					break;
				default:
					break;
				}
				return;
			case 3:
				switch (CommandCases.$STATE_CASES[this.state.ordinal()]) {
				case 3:
					awaitState(PlayerState.OPENED);
					// fall through
				case 4:
					completeCommand(command);
					break;
				case 8:
					awaitState(PlayerState.STOPPED);
					// fall through
				case 9:
					completeCommand(command);
					break;
				default:
					break;
				}
				return;
			case 4:
				switch (CommandCases.$STATE_CASES[this.state.ordinal()]) {
				case 5:
					awaitState(PlayerState.STARTED);
					// fall through
				case 7:
					completeCommand(command);
					break;
				default:
					break;
				}
				return;
			case 5:
			case 6:
				switch (CommandCases.$STATE_CASES[this.state.ordinal()]) {
				case 5:
					awaitState(PlayerState.STARTED);
					break;
				default:
					break;
				}
				// fall through
			case 7:
				switch (CommandCases.$STATE_CASES[this.state.ordinal()]) {
				case 5:
				case 6:
				case 7:
					completeCommand(command);
					break;
				default:
					break;
				}
				return;
			case 8:
				switch (CommandCases.$STATE_CASES[this.state.ordinal()]) {
				case 3:
				case 4:
					completeCommand(command);
					break;
				case 5:
				case 6:
				case 7:
					executeCommand(this.stopCommand);
					executeCommand(command);
					break;
				case 8:
					awaitStateOrForce(PlayerState.STOPPED, PlayerState.ATTEMPTING_STOP);
					// fall through
				case 9:
					completeCommand(command);
					break;
				default:
					break;
				}
				return;
			case 9:
				switch (CommandCases.$STATE_CASES[this.state.ordinal()]) {
				case 2:
					completeCommand(command);
					break;
				case 5:
				case 6:
				case 7:
					executeCommand(this.stopCommand);
					executeCommand(this.closeCommand);
					executeCommand(command);
					break;
				case 8:
					awaitStateOrForce(PlayerState.STOPPED, PlayerState.ATTEMPTING_STOP);
					// fall through
				case 3:
				case 4:
				case 9:
					executeCommand(this.closeCommand);
					executeCommand(command);
					break;
				case 10:
					completeCommand(command);
					break;
				default:
					break;
				}
				return;
			default:
				return;
			}
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Waits in steps of at most SHORT_WAIT_SECONDS until state equals the target; each wakeup also
	 * promotes an ATTEMPTING_OPEN, ATTEMPTING_START or ATTEMPTING_STOP state when the engine state
	 * matches, so progress is made even if no listener reports the change.
	 */
	private void awaitState(final PlayerState state) {
		assert this.lock.isHeldByCurrentThread() : PlayerController.ms[6];
		int n = 0;
		try {
			while (this.state != state) {
				final int attempt = n + 1;
				// n counts finished waits: with n = 30 the test is 60 > 60 and passes, with n = 31
				// it is 62 > 60 and throws, so the timeout comes after about 62 s and the message
				// reports attempt * 2 = 64.
				if (n * SHORT_WAIT_SECONDS > TIMEOUT_SECONDS) {
					throw new RuntimeException(PlayerController.ms[16] + state + PlayerController.ms[14] + this.state + "" + describeState(this.getEngineState()) + PlayerController.ms[15] + attempt * SHORT_WAIT_SECONDS + PlayerController.ms[13]);
				}
				this.stateChanged.await(SHORT_WAIT_SECONDS, TimeUnit.SECONDS);
				// release() signals the condition after queuing, so a waiter wakes and returns
				// early instead of blocking the release for up to a minute.
				if (this.commandQueue.contains(this.releaseCommand) && !skipLoops) {
					break;
				}
				if (this.state == PlayerState.ATTEMPTING_OPEN && this.getEngineState() == 2) {
					this.setState(PlayerState.OPENED);
				}
				if (this.state == PlayerState.ATTEMPTING_START && (this.getEngineState() == 3 || this.getEngineState() == 4)) {
					this.setState(PlayerState.STARTED);
				}
				if (this.state == PlayerState.ATTEMPTING_STOP && (this.getEngineState() == 2 || this.getEngineState() == 1)) {
					this.setState(PlayerState.STOPPED);
					if (skipLoops) {
						break;
					}
				}
				n = attempt;
			}
		}
		catch (InterruptedException ex) {
			// Interruption is turned into an unchecked exception, which the command loop swallows.
			throw new RuntimeException(PlayerController.ms[7], ex);
		}
	}

	/**
	 * Waits once for up to WAIT_MILLIS; if the target state has still not been reached, another
	 * thread later sets it, but only if the state is then still the given attempting state.
	 */
	private void awaitStateOrForce(final PlayerState state, final PlayerState playerState) {
		assert this.lock.isHeldByCurrentThread() : PlayerController.ms[6];
		try {
			if (this.state != state) {
				this.stateChanged.await(WAIT_MILLIS, TimeUnit.MILLISECONDS);
				if (this.state != state) {
					this.scheduleStateChange(state, playerState);
				}
			}
		}
		catch (InterruptedException ex) {
			throw new RuntimeException(PlayerController.ms[7], ex);
		}
	}

	/**
	 * The command runs unless it is an OPEN, PAUSE, RESUME, SEEK or START while a release is
	 * queued; skipped commands leave the state unchanged.
	 */
	private void completeCommand(final Command command) {
		if (!EnumSet.of(CommandType.OPEN, CommandType.PAUSE, CommandType.RESUME, CommandType.SEEK, CommandType.START).contains(command.getType()) || !this.commandQueue.contains(this.releaseCommand)) {
			// The command runs on another thread limited to TIMEOUT_SECONDS, and the state is then
			// set to the type's finished state.
			TaskExecutor.executeWithTimeout(new ExecuteCommandTask(this, command), TIMEOUT_SECONDS, TimeUnit.SECONDS);
			this.setState(command.getType().getSyncFinishedState());
		}
	}

	public int setIntProperty(final NexPlayer.NexProperty nexProperty, final int n) {
		return this.player.setProperty(nexProperty, n);
	}

	public int setStringProperty(final NexPlayer.NexProperty nexProperty, final String s) {
		return this.player.setProperty(nexProperty, s);
	}

	public void setListener(final NexPlayer.IListener listener) {
		// The same wrapper is registered as the player listener and as the video renderer
		// listener.
		this.listener = new StateTrackingListener(this, listener);
		this.player.setListener(this.listener);
		this.player.setVideoRendererListener((NexPlayer.IVideoRendererListener)this.listener);
	}

	public void addStateListener(final StateCallback stateCallback) {
		this.lock.lock();
		try {
			this.stateListeners.add(stateCallback);
		}
		finally {
			this.lock.unlock();
		}
	}

	public void removeStateListener(final StateCallback stateCallback) {
		this.lock.lock();
		try {
			this.stateListeners.remove(stateCallback);
		}
		finally {
			this.lock.unlock();
		}
	}

	public boolean isInitialized() {
		return this.player.isInitialized();
	}

	public void open(final String contentPath, final String userAgent, final int n, final int n2, final int n3) {
		this.commandQueue.add(new OpenCommand(this, CommandType.OPEN, contentPath, userAgent, n, n2, n3));
	}

	/**
	 * Callbacks run on the calling thread while the lock is held, so a callback that blocks holds
	 * up every other user of the lock.
	 */
	void setState(final PlayerState state) {
		this.lock.lock();
		try {
			this.state = state;
			this.stateChanged.signalAll();
			for (final StateCallback stateCallback : this.stateListeners) {
				stateCallback.onStateChange(state);
			}
		}
		finally {
			this.lock.unlock();
		}
	}

	/**
	 * Parameter order is target then expected, while ConditionalStateChangeTask takes expected
	 * then target.
	 */
	final void scheduleStateChange(final PlayerState state, final PlayerState playerState) {
		TaskExecutor.execute(new ConditionalStateChangeTask(this, playerState, state));
	}

	public void setDisplay(final SurfaceHolder surfaceHolder) {
		this.player.setDisplay(surfaceHolder);
	}

	public void startAt(final int n) {
		final StartCommand e = new StartCommand(this,
				CommandType.START, n);
		this.commandQueue.add(e);
	}

	public PlayerState getState() {
		return this.state;
	}

	/**
	 * Returns 0 when the native library call cannot be linked.
	 */
	public int getEngineState() {
		int state = 0;
		try {
			state = this.player.getState();
		}
		catch (UnsatisfiedLinkError unsatisfiedLinkError) {}
		return state;
	}

	public void pause() {
		this.commandQueue.add(new PauseCommand(this, CommandType.PAUSE));
	}

	public void resume() {
		this.commandQueue.add(new ResumeCommand(this, CommandType.RESUME));
	}

	public void seek(final int n) {
		this.commandQueue.add(new SeekCommand(this, CommandType.SEEK, n));
	}

	public int setOutputPosition(final int n, final int n2, final int n3, final int n4) {
		return this.player.setOutputPos(n, n2, n3, n4);
	}

	public int getRenderMode() {
		return this.player.GetRenderMode();
	}

	public int getContentInfoInt(final int n) {
		return this.player.getContentInfoInt(n);
	}

	public void stop() {
		this.commandQueue.add(this.stopCommand);
	}

	public void close() {
		this.commandQueue.add(this.closeCommand);
	}

	/**
	 * The signal wakes a thread blocked in awaitState so it can see the queued release.
	 */
	public void release() {
		this.commandQueue.add(this.releaseCommand);
		TaskExecutor.execute(new SignalAllTask(this));
	}

	public NexPlayer getPlayer() {
		return this.player;
	}

	/**
	 * Engine codes 0 to 4 map to fixed messages; any other code gets a message prefix followed by
	 * the number.
	 */
	public static String describeState(final int n) {
		String str = null;
		switch (n) {
		case 0:
			str = PlayerController.ms[2];
			break;
		case 1:
			str = PlayerController.ms[1];
			break;
		case 2:
			str = PlayerController.ms[0];
			break;
		case 3:
			str = PlayerController.ms[4];
			break;
		case 4:
			str = PlayerController.ms[5];
			break;
		default:
			str = PlayerController.ms[3] + n + "";
			break;
		}
		return str;
	}

	public int setMaxBandwidth(final int n) {
		return this.player.changeMaxBandWidth(n);
	}

	public NexContentInformation getContentInfo() {
		return this.player.getContentInfo();
	}

	public int addHttpHeaderFields(final String s) {
		return this.player.addHTTPHeaderFields(s);
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + PlayerController.ms[10] + this.state + PlayerController.ms[9] + describeState(this.getEngineState()) + PlayerController.ms[8] + this.hashCode() + "";
	}

	public int getContentDuration() {
		// Returns 0 when no player is set.
		return (this.player == null) ? 0 : this.player.getContentInfoInt(1);
	}

	public int getBufferStatus() {
		return this.player.getBufferStatus();
	}

	/**
	 * Runs on another thread, so the caller does not block while it waits for a listed state.
	 */
	public void runWhenInState(final List<PlayerState> list, final Runnable runnable) {
		TaskExecutor.execute(new WaitForStateTask(this, list, runnable));
	}

	public void setCea608Channel(final int n) {
		this.player.setCEA608CaptionChannel(n);
	}
}
