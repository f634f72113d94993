/*
 * Builds three lookup tables that map the ordinal of each TicketStatus, Priority and TicketType
 * constant to a fixed case number starting at 1, so that a switch over these enums can branch on
 * those numbers. Each table is sized to its enum's constant count at run time, and any slot not
 * assigned stays 0. Every assignment catches NoSuchFieldError, so a constant missing at run time
 * leaves its slot at 0 instead of failing class initialization.
 */
package app.support.ticket;

import com.calvivan.xopoz.model.Priority;
import com.calvivan.xopoz.model.TicketStatus;
import com.calvivan.xopoz.model.TicketType;

public abstract class TicketEnumMappings {
    /**
     * Filled once in the static initializer below and never reassigned.
     */
    public static final int[] $SwitchMap$com$tbr$xopoz$model$TicketStatus;
    public static final int[] $SwitchMap$com$tbr$xopoz$model$Priority;
    public static final int[] $SwitchMap$com$tbr$xopoz$model$TicketType;

    static {
        int[] iArr = new int[TicketStatus.values().length];
        try {
            // The slot is chosen by ordinal, not by declaration here: if PENDING has ordinal 0,
            // then iArr[0] becomes 1.
            iArr[TicketStatus.PENDING.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            iArr[TicketStatus.OPEN.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            iArr[TicketStatus.IN_PROGRESS.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            iArr[TicketStatus.AWAITING_CUSTOMER.ordinal()] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            iArr[TicketStatus.AWAITING_INTERNAL.ordinal()] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            iArr[TicketStatus.RESOLVED.ordinal()] = 6;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            iArr[TicketStatus.CLOSED.ordinal()] = 7;
        } catch (NoSuchFieldError unused7) {
        }
        $SwitchMap$com$tbr$xopoz$model$TicketStatus = iArr;
        // Priority cases run 1 to 4, from LOW to CRITICAL.
        int[] iArr2 = new int[Priority.values().length];
        try {
            iArr2[Priority.LOW.ordinal()] = 1;
        } catch (NoSuchFieldError unused8) {
        }
        try {
            iArr2[Priority.NORMAL.ordinal()] = 2;
        } catch (NoSuchFieldError unused9) {
        }
        try {
            iArr2[Priority.HIGH.ordinal()] = 3;
        } catch (NoSuchFieldError unused10) {
        }
        try {
            iArr2[Priority.CRITICAL.ordinal()] = 4;
        } catch (NoSuchFieldError unused11) {
        }
        $SwitchMap$com$tbr$xopoz$model$Priority = iArr2;
        // TicketType cases run 1 to 3: BUG, FEEDBACK and QUESTION.
        int[] iArr3 = new int[TicketType.values().length];
        try {
            iArr3[TicketType.BUG.ordinal()] = 1;
        } catch (NoSuchFieldError unused12) {
        }
        try {
            iArr3[TicketType.FEEDBACK.ordinal()] = 2;
        } catch (NoSuchFieldError unused13) {
        }
        try {
            iArr3[TicketType.QUESTION.ordinal()] = 3;
        } catch (NoSuchFieldError unused14) {
        }
        $SwitchMap$com$tbr$xopoz$model$TicketType = iArr3;
    }
}
