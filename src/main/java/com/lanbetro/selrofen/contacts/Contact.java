/*
 * Contact holds one address-book entry: an id, a name, a display name, and growing lists of emails
 * and phone numbers. The class also carries a static comparator for sorting contacts, and equality
 * depends on the id alone.
 */
package com.lanbetro.selrofen.contacts;

import com.lanbetro.util.CoreUtils;

import java.util.ArrayList;
import java.util.Comparator;

public class Contact {
    public String id;
    public String name;
    public ArrayList<String> emails;
    public ArrayList<String> numbers;
    public String displayName;
    /**
     * Only addEmail and addNumber raise this count, so anything added straight to the public lists
     * is not counted.
     */
    public int weight; // number of emails and numbers added

    public Contact(String id, String name, String displayName) {
        this.id = id;
        this.name = name;
        this.emails = new ArrayList<>();
        this.numbers = new ArrayList<>();
        this.displayName = displayName;

        // Both lists were just created empty, so weight always starts at 0 here.
        weight = emails.size() + numbers.size();

    }


    /**
     * Builds the name, then the first number in parentheses if there is one, then the first email
     * in parentheses if there is one. A contact with a number but no email yields "name (number)".
     */
    @Override
    public String toString() {
        String buf = name;
        if (numbers.size() > 0) {
            buf += " (" + numbers.get(0) + ")";
        }
        if (emails.size() > 0) {
            buf += " (" + emails.get(0) + ")";
        }
        return buf;
    }

    public void addEmail(String email) {
        emails.add(email);
        weight++;
    }

    public void addNumber(String number) {
        numbers.add(number);
        weight++;
    }

    /**
     * A contact needs a non-null id and at least one email or number; a name is not required.
     */
    public boolean isValid() {
        return id != null && (emails.size() > 0 || numbers.size() > 0);
    }

    // Comparator for ordering contacts
    // by letter then by number
    public static Comparator<Contact> contactComparator = new Comparator<Contact>() {

        // Ordering goes step by step. Empty names sort last. Then a name starting with a letter
        // comes before one that does not. Among non-letter starts, digits come before other
        // symbols. Among letters, an ASCII first character comes before a non-ASCII one. Ties then
        // fall to case-insensitive, case-sensitive, and finally display-name comparison. For
        // example, "Bob" against "1st" returns -1, because 'B' is a letter and '1' is not.
        public int compare(Contact c1, Contact c2) {
            String s1 = c1.name;
            String s2 = c2.name;

            if (s1.isEmpty() && s2.isEmpty()) {
                return 0;
            }

            if (s1.isEmpty() && !s2.isEmpty()) {
                return 1;
            }

            if (!s1.isEmpty() && s2.isEmpty()) {
                return -1;
            }

            // Only the first character decides the class, so "1Zed" and "1abc" are both treated as
            // digit names.
            Boolean s1Letter = Character.isLetter(s1.charAt(0));
            Boolean s2Letter = Character.isLetter(s2.charAt(0));

            //sort letter before symbol
            if (s1Letter && !s2Letter) {
                return -1;
            }
            if (!s1Letter && s2Letter) {
                return 1;
            }
            //digits before symbol
            if (!s1Letter && !s2Letter) {
                Boolean s1Digit = Character.isDigit(s1.charAt(0));
                Boolean s2Digit = Character.isDigit(s2.charAt(0));

                if (s1Digit && !s2Digit) {
                    return -1;
                }
                if (!s1Digit && s2Digit) {
                    return 1;
                }
                // Two names of the same non-letter kind end here on a case-insensitive compare and
                // never reach the display-name tie-break.
                return (s1.compareToIgnoreCase(s2));
            }

            //both are letters
            // ascii before similar foreign
            Boolean ascii1 = CoreUtils.isAscii(s1.charAt(0));
            Boolean ascii2 = CoreUtils.isAscii(s2.charAt(0));
            // Letter names whose first character is ASCII come first, so "Zoe" sorts before a name
            // starting with an accented letter.
            if (ascii1 && !ascii2) {
                return -1;
            }
            if (!ascii1 && ascii2) {
                return 1;
            }


            //ignoring case
            int ignoreCaseCompare = (s1.compareToIgnoreCase(s2));
            if (ignoreCaseCompare != 0) {
                return ignoreCaseCompare;
            }

            //case-sensitive, then by display name
            int compare = s1.compareTo(s2);
            // This breaks ties that differ only in case. For "anna" against "Anna", the
            // case-insensitive result is 0, and compareTo gives 'a' (97) minus 'A' (65) = 32, so
            // "Anna" sorts first.
            if (compare != 0) {
                return compare;
            }

            // This is reached only when the two names are identical, so the display names decide
            // the order.
            return c1.displayName.compareToIgnoreCase(c2.displayName);

        }
    };

    /**
     * Two contacts are equal when their ids match, whatever their names or lists hold; this call
     * needs a non-null id on the receiver.
     */
    @Override
    public boolean equals(Object object) {
        if(object instanceof Contact) {
            Contact contact = (Contact) object;
            return this.id.equals(contact.id);
        }
        return false;
    }
}
