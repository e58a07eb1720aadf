/*
 * Describes a team panel: solo flag, name, owner, whether the viewer owns it, members, online ids,
 * invitable players, pending invitees and an incoming invite.
 */
package dev.elrivo.network;

import java.util.List;
import java.util.UUID;

public record TeamInfo(boolean solo, String name, UUID owner, boolean isOwner,
                       List<PlayerSnapshot.Member> members, List<UUID> online,
                       List<PlayerSnapshot.Member> invitable, List<UUID> invited,
                       Invite invite) {
    public record Invite(String teamName, String from, long expiresInMs) {}
}
