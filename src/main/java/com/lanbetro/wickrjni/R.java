package com.lanbetro.wickrjni;

public final class R {

  private R() {

  }
}
