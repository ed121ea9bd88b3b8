/*
 * Names the monitor event kinds with fixed integers 0 to 15, each equal to its declaration
 * position; getValue returns that integer, and because it is passed explicitly, reordering
 * constants would not change it.
 */
package com.quavaria.spin.api.popcorn;

public enum NPLMonitorEvent {

  EventStart(0),
  EventStop(1),
  EventPause(2),
  EventUnpause(3),
  EventFormatChange(4),
  PipelineCongested(5),
  PipelineCongestionCleared(6),
  RequestKeyFrame(7),
  ActiveSpeaker(8),
  InactiveSpeaker(9),
  UnstableConnection(10),
  UnstableConnectionGone(11),
  NPLAVUserPinned(12),
  NPLAVUserUnpinned(13),
  SenderCongestion(14),
  ReceiverCongestion(15);


  private int value;

  NPLMonitorEvent(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
