/*
 * Numbers the network channels 0 to 4; getValue exposes each number.
 */
package com.quavaria.spin.api.popcorn;

public enum NetChannels {

  SERVICE(0),
  COMMAND(1),
  VIDEO(2),
  AUDIO(3),
  PHOTO(4);

  private int value;

  NetChannels(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
