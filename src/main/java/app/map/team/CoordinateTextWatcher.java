/*
 * Watches a coordinate text field and, when one change adds more than one character at once, tries
 * to read a latitude/longitude pair from the whole text. beforeTextChanged stores the old length
 * in lastLength and afterTextChanged compares against it, so for each edit the two callbacks must
 * run in that order. A pair is accepted only if the text has exactly two of one decimal separator
 * and splits on a delimiter into exactly two non-empty numbers. Both numbers must also fall in the
 * valid latitude and longitude ranges. On success the numbers are written into the latitude and
 * longitude fields and the feedback callback is invoked. Any failure leaves the fields untouched.
 */
package app.map.team;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import app.logging.AppLogger;

public final class CoordinateTextWatcher implements TextWatcher {
    /**
     * Length of the text just before the latest edit; only beforeTextChanged writes it.
     */
    public int lastLength;
    public final TextInputEditText latInput;
    public final TextInputEditText lonInput;
    public final CoordinateFeedbackUpdater onCoordinatesParsed;

    public CoordinateTextWatcher(TextInputEditText textInputEditText, TextInputEditText textInputEditText2, CoordinateFeedbackUpdater coordinatesParsedAction) {
        this.latInput = textInputEditText;
        this.lonInput = textInputEditText2;
        this.onCoordinatesParsed = coordinatesParsedAction;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String string;
        // A null editable is treated as empty text. Its length can never exceed lastLength by more
        // than one, so no parsing happens.
        if (editable == null || (string = editable.toString()) == null) {
            string = "";
        }
        // A jump of more than one character means text was pasted; try to read a latitude/longitude pair from it
        if (string.length() - this.lastLength > 1) {
            Pair coordinates = null;
            try {
                int dotCount = 0;
                for (int i = 0; i < string.length(); i++) {
                    if (string.charAt(i) == '.') {
                        dotCount++;
                    }
                }
                int commaCount = 0;
                for (int i = 0; i < string.length(); i++) {
                    if (string.charAt(i) == ',') {
                        commaCount++;
                    }
                }
                // Two dots or two commas: that character is the decimal separator of both numbers
                Character decimalSeparator;
                // Only an exact count of two selects a separator, and dots are checked first:
                // "48.85,2.35" picks '.', and "48,85;2,35" picks ','. A single dot, as in "48
                // 2.35", leaves it null and nothing is parsed.
                if (dotCount == 2) {
                    decimalSeparator = '.';
                } else if (commaCount == 2) {
                    decimalSeparator = ',';
                } else {
                    decimalSeparator = null;
                }
                if (decimalSeparator != null) {
                    // The characters stripped from each piece are space, comma and semicolon,
                    // minus the decimal separator, so a ',' separator is never trimmed off a
                    // number.
                    ArrayList<Character> trimList = new ArrayList<>();
                    for (char c : new char[]{' ', ',', ';'}) {
                        if (c != decimalSeparator.charValue()) {
                            trimList.add(Character.valueOf(c));
                        }
                    }
                    char[] trimChars = new char[trimList.size()];
                    for (int i = 0; i < trimList.size(); i++) {
                        trimChars[i] = trimList.get(i);
                    }
                    // Delimiters are tried in this order, and the first one that yields exactly
                    // two non-empty pieces is used. The last entry is whichever of '.' and ',' is
                    // not the decimal separator.
                    Character[] delimiters = new Character[]{' ', ';', decimalSeparator.charValue() == '.' ? ',' : '.'};
                    ArrayList<String> parts = null;
                    Iterator iterator = ArraysKt.asList(delimiters).iterator();
                    while (iterator.hasNext()) {
                        char delimiter = (Character) iterator.next();
                        if (StringsKt.contains(string, delimiter, false)) {
                            // A limit of 0 splits at every occurrence of the delimiter.
                            Iterable pieces = StringsKt.split(string, new char[]{delimiter}, false, 0);
                            ArrayList<String> trimmed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pieces, 10));
                            for (String piece : (Iterable<String>) pieces) {
                                String value = StringsKt.trim(piece).toString();
                                // Strip the remaining separator characters from both ends
                                int start = 0;
                                int end = value.length() - 1;
                                boolean startFound = false;
                                // First advances start past leading trim characters, then moves
                                // end back past trailing ones. If every character is a trim
                                // character, start overtakes end and the piece becomes empty.
                                while (start <= end) {
                                    char current = value.charAt(!startFound ? start : end);
                                    boolean isTrimChar = false;
                                    for (char trimChar : trimChars) {
                                        if (current == trimChar) {
                                            isTrimChar = true;
                                            break;
                                        }
                                    }
                                    if (!startFound) {
                                        if (!isTrimChar) {
                                            startFound = true;
                                        } else {
                                            start++;
                                        }
                                    } else {
                                        if (!isTrimChar) {
                                            break;
                                        }
                                        end--;
                                    }
                                }
                                // Example with separator '.': the piece "48.85," keeps start at 0
                                // and drops the trailing comma, giving "48.85".
                                trimmed.add(value.subSequence(start, end + 1).toString());
                            }
                            ArrayList<String> nonEmpty = new ArrayList<>();
                            for (String part : trimmed) {
                                if (part.length() > 0) {
                                    nonEmpty.add(part);
                                }
                            }
                            // Three or more pieces, as from "1.0 2.0 3", do not match, and the
                            // next delimiter is tried instead.
                            if (nonEmpty.size() == 2) {
                                parts = nonEmpty;
                                break;
                            }
                        }
                    }
                    if (parts != null) {
                        // If either number fails to parse and yields null, the attempt ends
                        // without a pair.
                        Double latitude = CoordinateParser.parseNumber(parts.get(0));
                        Double longitude = CoordinateParser.parseNumber(parts.get(1));
                        if (latitude != null && longitude != null) {
                            double latitudeValue = latitude;
                            // Both range checks are inclusive, so 90 and -180 are accepted while
                            // 90.5 is rejected.
                            if (latitudeValue >= -90.0 && latitudeValue <= 90.0) {
                                double longitudeValue = longitude;
                                if (longitudeValue >= -180.0 && longitudeValue <= 180.0) {
                                    coordinates = new Pair(latitude, longitude);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppLogger.logger.exception(e, "Failed to extract coordinate pair: ".concat(string));
                coordinates = null;
            }
            if (coordinates != null) {
                double doubleValue = ((Number) coordinates.getFirst()).doubleValue();
                TextInputEditText textInputEditText = this.latInput;
                // The latitude field is set first, and its cursor is then moved to the end of the
                // new text. The longitude field is set without moving its cursor.
                textInputEditText.setText(String.valueOf(doubleValue));
                this.lonInput.setText(String.valueOf(((Number) coordinates.getSecond()).doubleValue()));
                Editable text = textInputEditText.getText();
                textInputEditText.setSelection(text != null ? text.length() : 0);
                // The callback runs only after both fields hold the new values.
                this.onCoordinatesParsed.invoke();
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Captured before every edit so afterTextChanged can measure how many characters the edit
        // added.
        this.lastLength = charSequence != null ? charSequence.length() : 0;
    }

    /**
     * Does nothing, since the length check needs only the before and after states.
     */
    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
