/*
 * Kinds of death video, each with a string id: one for a plain player death plus one per
 * animatronic kind, mapped from AnimatronicKind through an exhaustive switch. byOrdinal turns an
 * index back into a value.
 */
package com.lorsafen.fnafvirus;

public enum DeathVideoType
{
    PLAYER_DIED("player_died"),
    FUN_BEAR("fun_bear"),
    BONNY("bonny"),
    CHICK("chick"),
    OXY_PIRATE("oxy_pirate"),
    BUDDY("buddy");

    private final String id;

    DeathVideoType(String id)
    {
        this.id = id;
    }

    public String id()
    {
        return id;
    }

    public static DeathVideoType fromKind(AnimatronicKind kind)
    {
        return switch (kind)
        {
            case FUN_BEAR -> FUN_BEAR;
            case BONNY -> BONNY;
            case CHICK -> CHICK;
            case OXY_PIRATE -> OXY_PIRATE;
            case BUDDY -> BUDDY;
        };
    }

    public static DeathVideoType byOrdinal(int ordinal)
    {
        DeathVideoType[] values = values();
        // Any out-of-range index, such as -1 or 6, gives PLAYER_DIED.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : PLAYER_DIED;
    }
}
