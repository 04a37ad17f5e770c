/*
 * Declares an empty interface with no members or behavior of its own.
 */
package com.ak.torch.game.engine;

public interface DisplayType {

}
