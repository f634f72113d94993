/*
 * Fills the ticket details screen from one fetch result. On success it stores the TicketDetails on
 * the fragment and writes the subject, status, priority, type and category, dates and description
 * into the fragment's text views. It then rebuilds the attachment rows, hands the comments to the
 * adapter and swaps the progress bar for the ticket container. On failure it throws the carried
 * error. invoke builds a fresh copy through create and runs invokeSuspend once; the body has no
 * suspension points, so it completes in that single call.
 */
package app.support.ticket;

import kotlin.NoWhenBranchMatchedException;
import api.ApiFailure;
import api.ApiResult;
import api.ApiSuccess;
import androidx.recyclerview.widget.ListAdapter;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvivan.xopoz.R;
import com.calvivan.xopoz.model.Priority;
import com.calvivan.xopoz.model.TicketAttachmentDto;
import com.calvivan.xopoz.model.TicketDetails;
import com.calvivan.xopoz.model.TicketStatus;
import com.calvivan.xopoz.model.TicketType;
import com.calvivan.xopoz.ui.support.TicketDetailsFragment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public final class PopulateTicketDetails extends SuspendLambda implements Function2<Object, Object, Object> {
   public final ApiResult result;
   public final TicketDetailsFragment fragment;

   public PopulateTicketDetails(ApiResult result, TicketDetailsFragment fragment, Continuation completion) {
      // Arity 2 matches the two-argument Function2 contract that invoke fulfils.
      super(2, completion);
      this.result = result;
      this.fragment = fragment;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // The value argument is ignored; the copy carries the same result and fragment but is bound
      // to the new completion.
      return new PopulateTicketDetails(this.result, this.fragment, completion);
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      // p2 must be a Continuation or the cast throws; p1 only reaches create, which ignores it.
      return ((PopulateTicketDetails)this.create(p1, (Continuation)p2)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      // The returned marker is discarded because nothing here suspends.
      IntrinsicsKt.getCOROUTINE_SUSPENDED();
      // A failure passed in as the resume value is rethrown here, before any view is touched.
      ResultKt.throwOnFailure($result);
      ApiResult apiResult = this.result;
      if (apiResult instanceof ApiSuccess) {
         TicketDetails details = (TicketDetails)((ApiSuccess)apiResult).data;
         TicketDetailsFragment fragment = this.fragment;
         // The details are stored before the view lookups, so the fragment keeps the ticket even
         // if a later lookup throws.
         fragment.setTicketDetails(details);
         // requireView throws IllegalStateException when the fragment has no view, and every
         // lookup below calls it again.
         TextView titleView = (TextView)fragment.requireView().findViewById(R.id.tv_ticket_title);
         TextView statusView = (TextView)fragment.requireView().findViewById(R.id.tv_ticket_status);
         TextView priorityView = (TextView)fragment.requireView().findViewById(R.id.tv_ticket_priority);
         TextView categoryView = (TextView)fragment.requireView().findViewById(R.id.tv_ticket_category);
         TextView createdView = (TextView)fragment.requireView().findViewById(R.id.tv_ticket_created_date);
         TextView updatedView = (TextView)fragment.requireView().findViewById(R.id.tv_ticket_updated_date);
         TextView descriptionView = (TextView)fragment.requireView().findViewById(R.id.tv_ticket_description);
         titleView.setText(details.getSubject());
         TicketStatus status = details.getStatus();
         String statusText;
         // Each of the seven statuses gets a fixed label, and two of them differ from the constant
         // name: IN_PROGRESS shows as "IN PROGRESS" and AWAITING_CUSTOMER as "AWAITING RESPONSE".
         // Any other value throws.
         switch (status) {
            case PENDING:
               statusText = "PENDING";
               break;
            case OPEN:
               statusText = "OPEN";
               break;
            case IN_PROGRESS:
               statusText = "IN PROGRESS";
               break;
            case AWAITING_CUSTOMER:
               statusText = "AWAITING RESPONSE";
               break;
            case AWAITING_INTERNAL:
               statusText = "AWAITING INTERNAL";
               break;
            case RESOLVED:
               statusText = "RESOLVED";
               break;
            case CLOSED:
               statusText = "CLOSED";
               break;
            default:
               throw new NoWhenBranchMatchedException();
         }

         statusView.setText(statusText);
         Priority priority = details.getPriority();
         String priorityText;
         // Priorities are shown in title case, for example HIGH becomes "High".
         switch (priority) {
            case LOW:
               priorityText = "Low";
               break;
            case NORMAL:
               priorityText = "Normal";
               break;
            case HIGH:
               priorityText = "High";
               break;
            case CRITICAL:
               priorityText = "Critical";
               break;
            default:
               throw new NoWhenBranchMatchedException();
         }

         priorityView.setText(priorityText);
         String category = details.getCategory();
         TicketType ticketType = details.getTicketType();
         String typeText;
         // The type label becomes the prefix of the category line below.
         switch (ticketType) {
            case BUG:
               typeText = "Bug";
               break;
            case FEEDBACK:
               typeText = "Feedback";
               break;
            case QUESTION:
               typeText = "Question";
               break;
            default:
               throw new NoWhenBranchMatchedException();
         }

         // Known categories get a display name; others are shown as they are
         String upperCategory = category.toUpperCase(Locale.ROOT);
         // Locale.ROOT keeps the match independent of the device language. For example
         // "geofencing" becomes "GeoFencing" and "gps" becomes "GPS", while an unknown value such
         // as "billing" stays exactly as received.
         switch (upperCategory) {
            case "SETTINGS":
               category = "Settings";
               break;
            case "GEOFENCING":
               category = "GeoFencing";
               break;
            case "ACCOUNT":
               category = "Account";
               break;
            case "GPS":
               category = "GPS";
               break;
            case "POI":
               category = "POI";
               break;
            case "MAPS":
               category = "Maps";
               break;
            case "TEAM":
               category = "Team";
               break;
            case "OTHER":
               category = "Other";
               break;
            case "NOTIFICATIONS":
               category = "Notifications";
               break;
            case "SECURITY":
               category = "Security";
               break;
            default:
               break;
         }

         // For example BUG with category "maps" shows "Bug - Maps".
         categoryView.setText(typeText + " - " + category);
         // Date treats this value as milliseconds since the epoch.
         long createdAt = details.getCreatedAt().toTimestamp();
         // The pattern gives an abbreviated month, a two-digit day, a four-digit year and 24-hour
         // time, all in the device's default locale and time zone.
         String createdText = (new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault())).format(new Date(createdAt));
         createdView.setText("Created: " + createdText);
         long updatedAt = details.getUpdatedAt().toTimestamp();
         String updatedText = (new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault())).format(new Date(updatedAt));
         updatedView.setText("Updated: " + updatedText);
         descriptionView.setText(details.getDescription());
         LinearLayout attachmentsSection = (LinearLayout)fragment.requireView().findViewById(R.id.ll_attachments_section);
         LinearLayout attachmentsList = (LinearLayout)fragment.requireView().findViewById(R.id.ll_attachments_list);
         // An empty list hides the section; 0 and 8 are View.VISIBLE and View.GONE. Old rows are
         // removed first so a repeated load does not duplicate them.
         if (!details.getAttachments().isEmpty()) {
            attachmentsSection.setVisibility(0);
            attachmentsList.removeAllViews();
            for (TicketAttachmentDto attachment : details.getAttachments()) {
               LinearLayout row = new LinearLayout(fragment.requireContext());
               // 0 is horizontal. The padding is in pixels, and -1 and -2 are MATCH_PARENT and
               // WRAP_CONTENT.
               row.setOrientation(0);
               row.setPadding(0, 8, 0, 8);
               row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
               TextView iconView = new TextView(fragment.requireContext());
               String icon;
               // The match is case-sensitive because ignoreCase is false, so "IMAGE/PNG" gets the
               // non-image icon.
               if (StringsKt.startsWith(attachment.getMimeType(), "image/", false)) {
                  icon = "\ud83d\uddbc";
               } else {
                  icon = "\ud83d\udcc4";
               }

               iconView.setText(icon);
               iconView.setTextSize(16.0F);
               LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(-2, -2);
               // The margin, 12 pixels, separates the icon from the file name.
               iconParams.setMarginEnd(12);
               iconView.setLayoutParams(iconParams);
               TextView nameView = new TextView(fragment.requireContext());
               String fileName = attachment.getFileName();
               long fileSizeBytes = attachment.getFileSizeBytes();
               String sizeText;
               // Below 1024 bytes the size is shown as plain bytes. Below 1 MiB it uses integer
               // KB, truncated, so 1536 gives "1 KB". Above that it uses MB with one decimal, so
               // 1572864 gives "1.5 MB".
               if (fileSizeBytes < 1024L) {
                  sizeText = fileSizeBytes + " B";
               } else if (fileSizeBytes < 1048576L) {
                  sizeText = fileSizeBytes / 1024 + " KB";
               } else {
                  // String.format without a locale uses the default locale, so the decimal
                  // separator can be a comma.
                  sizeText = String.format("%.1f", Arrays.copyOf(new Object[]{Double.valueOf((double)fileSizeBytes / 1048576.0)}, 1)) + " MB";
               }

               // For example "log.txt  (512 B)", with two spaces before the parenthesis.
               nameView.setText(fileName + "  (" + sizeText + ')');
               nameView.setTextSize(14.0F);
               // The colour is a packed ARGB int.
               nameView.setTextColor(-12303292);
               nameView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
               row.addView(iconView);
               row.addView(nameView);
               attachmentsList.addView(row);
            }
         } else {
            attachmentsSection.setVisibility(8);
         }

         ListAdapter commentsAdapter = fragment.commentsAdapter;
         // submitList diffs the new list against the shown one before updating rows.
         commentsAdapter.submitList(details.getComments());
         // The container is revealed only after every field above has been filled.
         fragment.progressBar.setVisibility(8);
         fragment.ticketContainer.setVisibility(0);
         // A closed ticket hides the reply and close buttons. Any other status leaves their
         // visibility as it already is.
         if (details.getStatus() == TicketStatus.CLOSED) {
            fragment.replyButton.setVisibility(8);
            fragment.closeTicketButton.setVisibility(8);
         }

         return Unit.INSTANCE;
      } else if (apiResult instanceof ApiFailure) {
         // The failure's error is wrapped in an Exception that escapes invokeSuspend and fails the
         // coroutine.
         throw sneakyThrow(new Exception(((ApiFailure)apiResult).error));
      } else {
         // A result that is neither success nor failure ends here.
         throw new NoWhenBranchMatchedException();
      }
   }

   // Throws a checked exception from a method that does not declare it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so no runtime check happens and the original throwable propagates
      // unchanged. The RuntimeException return type lets callers write "throw", so the compiler
      // sees the branch end.
      throw (T) thrown;
   }
}
