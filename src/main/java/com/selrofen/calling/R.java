package com.selrofen.calling;

public final class R {

    private R() {}

}
