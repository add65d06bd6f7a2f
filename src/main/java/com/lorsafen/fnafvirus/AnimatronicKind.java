/*
 * Fixed set of animatronic kinds, each with a string id, a display name, a float damage value and
 * two speeds, read back through plain accessors. A separate array names the kinds that may be
 * picked for regular random spawns.
 */
package com.lorsafen.fnafvirus;

public enum AnimatronicKind
{
    FUN_BEAR("fun_bear", "FUN BEAR", 14.0F, 0.42, 0.42),
    BONNY("bonny", "BONNY", 8.0F, 0.55, 1.25),
    CHICK("chick", "CHICK", 8.0F, 0.58, 1.25),
    OXY_PIRATE("oxy_pirate", "OXY PIRATE", 8.0F, 0.58, 1.25),
    BUDDY("buddy", "BUDDY", 10.0F, 1.25, 1.25);

    /**
     * BUDDY is the only kind missing from this list.
     */
    private static final AnimatronicKind[] REGULAR_RANDOM_SPAWNS =
    {
        FUN_BEAR,
        BONNY,
        CHICK,
        OXY_PIRATE
    };

    private final String id;
    private final String displayName;
    private final float cleanDamage;
    private final double approachSpeed;
    private final double chaseSpeed;

    AnimatronicKind(String id, String displayName, float cleanDamage, double approachSpeed, double chaseSpeed)
    {
        this.id = id;
        this.displayName = displayName;
        this.cleanDamage = cleanDamage;
        this.approachSpeed = approachSpeed;
        this.chaseSpeed = chaseSpeed;
    }

    public String id()
    {
        return id;
    }

    public String displayName()
    {
        return displayName;
    }

    public float cleanDamage()
    {
        return cleanDamage;
    }

    public double approachSpeed()
    {
        return approachSpeed;
    }

    public double chaseSpeed()
    {
        return chaseSpeed;
    }

    public static AnimatronicKind[] regularRandomSpawns()
    {
        // A fresh copy each call, so writes to the returned array leave the shared list unchanged.
        return REGULAR_RANDOM_SPAWNS.clone();
    }
}
