package com.prilano.zeus;

public final class R {
}
