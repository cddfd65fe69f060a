// Stand-in for the player engine's picture timing record (a data holder).
package com.lanlaza.nexplayerengine;

public class NexPictureTimingInfo {
}
