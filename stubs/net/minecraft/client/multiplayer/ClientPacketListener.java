// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.jspecify.annotations.Nullable;

/** The client's end of the connection, with the player list the server told it of. */
public final class ClientPacketListener {
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();
    private final Consumer<CustomPacketPayload> server;

    public ClientPacketListener(Consumer<CustomPacketPayload> server) {
        this.server = server;
    }

    public @Nullable PlayerInfo getPlayerInfo(UUID id) { return players.get(id); }
    public void addPlayer(GameProfile profile) { players.put(profile.id(), new PlayerInfo(profile)); }
    public void removePlayer(UUID id) { players.remove(id); }

    public void send(CustomPacketPayload payload) { server.accept(payload); }
}
