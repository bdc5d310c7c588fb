// Stand-in for the Facebook SDK's Profile (the sign-in service doesn't run here).
package com.facebook;

/**
 * The profile of the account signed in with Facebook.
 */
public class Profile {

    private static Profile currentProfile;

    private final String firstName, lastName;

    public Profile(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /** The signed-in account's profile, or null when nobody is signed in. */
    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
