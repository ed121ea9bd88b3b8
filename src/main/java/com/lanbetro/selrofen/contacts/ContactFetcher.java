/*
 * ContactFetcher reads the Android contacts provider once for phone rows and once for email rows.
 * Each row is merged by contact id into a map shared by the two passes, so a person with both
 * kinds of data becomes one Contact. getContacts builds a sorted list on its first call and keeps
 * it until reset is called. The single instance is created from the core application context. The
 * per-kind getters rebuild the same shared map each time they run.
 */
package com.lanbetro.selrofen.contacts;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.lanbetro.SelrofenCore;
import com.neovisionaries.i18n.CountryCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

public class ContactFetcher {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static ContactFetcher mInstance = null;

    /**
     * Null until the first cache build and again after reset; otherwise every getContacts caller
     * receives this same list object.
     */
    private ArrayList<Contact> cachedArrayList;
    private Context context;
    /**
     * Keyed by the provider's contact id. It is replaced at the start of every fetch, so results
     * from an earlier pass are never mixed in.
     */
    private ConcurrentHashMap<String, Contact> contactHashMap;

    // private to force use of getInstance
    private ContactFetcher(Context mContext) {
        Timber.i("Initializing ContactFetcher");
        this.context = mContext;
    }

    /**
     * The class lock is held across the null check and the creation, so concurrent first calls
     * create only one instance. The context is read from SelrofenCore at that moment.
     */
    public static ContactFetcher getInstance() {
        synchronized (ContactFetcher.class) {
            if (mInstance == null) {
                synchronized (ContactFetcher.class) {
                    mInstance = new ContactFetcher(SelrofenCore.coreContext.getContext());
                }
            }
            return mInstance;
        }
    }

    private synchronized ArrayList<Contact> fetchAll() {
        // NOTE: this ensures that there is a looper associated with the current thread
        if (!Looper.getMainLooper().isCurrentThread() && Looper.myLooper() == null) {
            Looper.prepare();
        }

        contactHashMap = new ConcurrentHashMap<>();

        // Phones are read first, so a contact with both kinds of data keeps the name from its
        // phone row. The email pass then only appends addresses to that same Contact.
        getOnlyPhoneNo();
        getOnlyEmailAddresses();


        // The list is a copy of the map's values in no defined order; createContactsCache sorts
        // it.
        return new ArrayList<>(contactHashMap.values());
    }


    /**
     * Not synchronized. It swaps out the shared map, and the list it returns is unsorted and
     * leaves the cache untouched.
     */
    public ArrayList<Contact> getPhoneNumberContact() {
        contactHashMap = new ConcurrentHashMap<>();
        getOnlyPhoneNo();
        return new ArrayList<>(contactHashMap.values());
    }

    public ArrayList<Contact> getEmailContact() {
        contactHashMap = new ConcurrentHashMap<>();
        getOnlyEmailAddresses();
        return new ArrayList<>(contactHashMap.values());
    }



    /**
     * Builds and sorts the cache on the first call, then returns the same list without refetching
     * until reset.
     */
    public ArrayList<Contact> getContacts() {
        if (cachedArrayList == null) {
            createContactsCache();
        }
        return cachedArrayList;
    }


    /**
     * The list is re-sorted on every call, even when it was already cached. fetchAll locks the
     * same object, which is allowed because Java monitors are reentrant.
     */
    public synchronized void createContactsCache() {
        if(cachedArrayList == null) {
            cachedArrayList = fetchAll();
        }
        Collections.sort(cachedArrayList, Contact.contactComparator);
    }

    /**
     * Clears only the cache reference, so the next getContacts call queries the provider again.
     */
    public void reset() {
        cachedArrayList = null;
    }

    /**
     * Walks every row of the Phone data table, where each row is one number belonging to a
     * contact. Rows with a null or empty number, or one starting with "#", are skipped. Any
     * exception is logged, and the rows already merged stay in the map.
     */
    private void getOnlyPhoneNo() {

        try {


            Uri contact = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            // Querying the table ContactsContract.CommonDataKinds.Phone to get the phone numbers of all contacts

            CursorLoader loader =
                    new CursorLoader(context,
                            contact, getPhoneFields(), null, null, null);

            // loadInBackground runs the query on the calling thread and returns the cursor
            // directly.
            Cursor cursor = loader.loadInBackground();
            try {
                // moveToFirst is false for an empty result, so with no phone rows the map is left
                // unchanged.
                if (cursor.moveToFirst()) {
    			/*
    			 * Obtaining the index of columns data1 which contains phone number, data4 which contains normalized phone number,
                                         * display_name which contains display names of contacts and contact_id
                                         */

                    int phoneNumberIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int displayIdx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    int contactIdIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                    int normalizedNumberIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);

                    // Both branches below advance the cursor; the loop ends only when every row
                    // has been visited.
                    while (!cursor.isAfterLast()) {
                        String phoneNumber = cursor.getString(phoneNumberIdx);
                        String displayName = cursor.getString(displayIdx);
                        String contactId = cursor.getString(contactIdIdx);
                        String normalizedNumber = cursor.getString(normalizedNumberIdx);

                        // When the contact has no display name, the raw number becomes both its
                        // name and its display name.
                        if (phoneNumber != null && !phoneNumber.equals("") && !phoneNumber.startsWith("#")) {
                            if (displayName == null) {
                                displayName = phoneNumber;
                            }

                            Contact contactFetcher = contactHashMap.get(contactId);
                            if (contactFetcher == null) {
                                contactFetcher = new Contact(contactId, displayName, displayName);
                            }
                            contactHashMap.put(contactId, contactFetcher);


                            if (normalizedNumber != null) {
                                // The provider's normalized number is preferred. Only when it is
                                // missing is the raw number reformatted locally.
                                contactFetcher.addNumber(normalizedNumber);
                            } else {

                                // checkForCountryCode returns its input unchanged when parsing
                                // fails, so a number it cannot parse is stored as written.
                                String numberWithCountryCode = checkForCountryCode(phoneNumber);
                                if (numberWithCountryCode != null){
                                    contactFetcher.addNumber(numberWithCountryCode);
                                }
                            }

                            cursor.moveToNext();
                        } else {
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
            }
            cursor.close();
        } catch (Exception e) {
            Timber.e(e);
        }
    }


    /**
     * Does the same merge for the Email data table. The display name falls back to the address
     * itself, and each row with a non-empty address appends that address, even if the contact
     * already has it.
     */
    private void getOnlyEmailAddresses() {

        try {


            String[] PROJECTION_EMAIL = new String[]{
                    ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.ADDRESS,
                    ContactsContract.CommonDataKinds.Contactables.CONTACT_ID
            };

            Uri emailURI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
            // Querying the table ContactsContract.CommonDataKinds.Email to get the email addresses of all contacts

            CursorLoader loader =
                    new CursorLoader(context,
                            emailURI, PROJECTION_EMAIL, null, null, null);

            Cursor cursor = loader.loadInBackground();
            try {
                if (cursor.moveToFirst()) {

                    int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);
                    int displayIdx = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    int contactIdIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

                    while (!cursor.isAfterLast()) {
                        String email = cursor.getString(emailIdx);
                        String displayName = cursor.getString(displayIdx);
                        String id = cursor.getString(contactIdIdx);

                        if (email != null && !email.equals("")) {
                            if (displayName == null) {
                                displayName = email;
                            }

                            Timber.d("Processing user with email: %s, %s", displayName, email);

                            // A contact found here was created by the phone pass, so its name
                            // stays as the phone row set it.
                            Contact contact = contactHashMap.get(id);
                            if (contact == null) {
                                contact = new Contact(id, displayName, displayName);
                            }

                            contact.addEmail(email);
                            contactHashMap.put(id, contact);

                            cursor.moveToNext();
                        } else {
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                Timber.e(e);
            }
            cursor.close();
        } catch (Exception e) {
            Timber.e(e);
        }

    }


    /**
     * The column indices are looked up by name later, so the order of this projection does not
     * matter.
     */
    private final static String[] getPhoneFields() {
        return new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
    }

    /**
     * Turns a dialled-style number into E.164 form. Every non-digit is stripped except a leading
     * "+", the result is parsed against the device locale's country, and it is formatted as "+",
     * country code and digits. For example, with a US locale, "(555) 123-4567" becomes raw
     * "5551234567" and then "+15551234567". Any failure returns the input unchanged.
     */
    public static String checkForCountryCode(String number){

        String formattedNumber = number;

        try {

            // Every non-digit is removed, but a leading "+" is kept, so an international number
            // keeps its own country code and only a local number uses the device's country.
            String stripped = number.startsWith("+") ? number.substring(1, number.length()) : number;
            String raw = (number.startsWith("+") ? "+" : "") + stripped.replaceAll("\\D", "");
            // Locale gives a three-letter country code, and CountryCode converts it below to the
            // two-letter form that PhoneNumberUtil expects. A locale with no usable country makes
            // this step throw, so the input comes back as is.
            String countryCode = Locale.getDefault().getISO3Country();
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            PhoneNumber phoneNumber = phoneUtil.parse(raw, CountryCode.getByCode(countryCode).getAlpha2());
            formattedNumber = phoneUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedNumber;
    }

}
