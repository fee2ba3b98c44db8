/*
 * Game object whose update and onHit hooks throw NullPointerException when invoked.
 */
package com.teltavan.tronlightbikegame.game;

import com.teltavan.tronlightbikegame.geometry.Collider;

public class GameObject {
	void update(long dt) {
		throw null;
	}

	void onHit(Collider other) {
		throw null;
	}
}
