// Stand-in for the player engine's timed metadata record (a data holder).
package com.lanlaza.nexplayerengine;

public class NexID3TagInformation {
}
