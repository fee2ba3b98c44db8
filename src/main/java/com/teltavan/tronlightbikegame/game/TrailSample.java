package com.teltavan.tronlightbikegame.game;

import com.teltavan.tronlightbikegame.graphics.TrailJoint;

/**
 * A joint of a light cycle's trail.
 */
class TrailSample extends TrailJoint {
}
