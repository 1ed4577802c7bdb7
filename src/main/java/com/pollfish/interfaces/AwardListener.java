package com.pollfish.interfaces;

/** Handed to an award's feedback field; no method of it is called. */
public interface AwardListener {
}
