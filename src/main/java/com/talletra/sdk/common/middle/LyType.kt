package com.talletra.sdk.common.middle

/**
 * Why a logout happened; the game receives the name.
 */
enum class LyType {
    /** Asked for by the game or the player. */
    COMMAND,
    IN_ANOTHER_PLACE_LOGIN,
    /** Outside the hours a limited account may play. */
    IN_NIGHT,
    /** Today's play time has run out. */
    GAME_TIME_OVER
}
