package dev.elrivo.network;

import java.util.List;
import java.util.UUID;

public record TeamInfo(boolean solo, String name, java.util.UUID owner, boolean isOwner,
                       List<PlayerSnapshot.Member> members, List<java.util.UUID> online,
                       List<PlayerSnapshot.Member> invitable, List<java.util.UUID> invited,
                       Invite invite) {
    /**
     * expiresInMs holds a remaining duration, unlike ProgressState.Invitation, whose expiresAt is
     * a point in time.
     */
    public record Invite(String teamName, String from, long expiresInMs) {}
}
