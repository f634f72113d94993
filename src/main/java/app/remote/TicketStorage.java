/*
 * Groups three insertion-ordered maps, for tickets, comments and attachments, and gives them
 * value-style equality, hashing and a text form. The final fields fix which maps are held, but
 * their contents stay mutable, so equals and hashCode change as entries are added.
 */
package app.remote;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public final class TicketStorage {
    public final Map tickets;
    public final Map comments;
    public final Map attachments;

    public TicketStorage() {
        // LinkedHashMap keeps insertion order, so toString lists entries in the order they were
        // put.
        this.tickets = new LinkedHashMap();
        this.comments = new LinkedHashMap();
        this.attachments = new LinkedHashMap();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof TicketStorage)) {
            return false;
        } else {
            TicketStorage that = (TicketStorage) o;
            if (!Objects.equals(this.tickets, that.tickets)) {
                return false;
            } else if (!Objects.equals(this.comments, that.comments)) {
                return false;
            } else {
                return Objects.equals(this.attachments, that.attachments);
            }
        }
    }

    @Override
    public final int hashCode() {
        // Combines the three hashes as (tickets*31 + comments)*31 + attachments; with all maps
        // empty each hash is 0, so the result is 0.
        int value = this.tickets.hashCode() * 31;
        int result = (value + this.comments.hashCode()) * 31;
        result += this.attachments.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "TicketStorage(tickets=" + this.tickets + ", comments=" + this.comments + ", attachments=" + this.attachments + ")";
    }
}
