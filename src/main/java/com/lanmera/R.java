package com.lanmera;

public final class R {
}
