package com.lorsafen.fnafvirus;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class ItsMeItem extends Item {
    public ItsMeItem(Item.Properties properties) {
        super(properties);
    }

    /**
     * The server side tells the user's client, which then asks to be disconnected with "IT'S ME".
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer serverPlayer) {
            FnafNetwork.sendItsMe(serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }
}
