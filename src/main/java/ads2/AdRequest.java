/*
 * Builds a request wrapper: Builder accumulates settings in one mutable dz, and build() passes
 * that dz to a new ez, which AdRequest keeps and exposes through getRequest. Every setter returns
 * the same Builder for chaining. The Builder constructor applies a fixed string to the dz before
 * any caller setting runs.
 */
package ads2;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.RecentlyNonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.internal.ads.dz;
import com.google.android.gms.internal.ads.ez;

import java.util.Date;

public class AdRequest {
    protected final ez request;

    protected AdRequest(@RecentlyNonNull Builder adRequestBuilder) {
        // Wraps the builder's dz, passing null as the second argument.
        this.request = new ez(adRequestBuilder.adRequest, null);
    }

    public ez getRequest() {
        return this.request;
    }

    public static class Builder {
        /**
         * Single accumulator shared by every setter; created with the Builder and never replaced.
         */
        protected final dz adRequest = new dz();

        public Builder() {
            // Applies the fixed string through z as soon as the Builder exists, so it precedes
            // every caller-supplied value.
            this.adRequest.z("B3EEABB8EE11C2BE770B684D95219ECB");
        }

        @RecentlyNonNull
        public Builder addKeyword(@RecentlyNonNull String keyword) {
            this.adRequest.x(keyword);
            return this;
        }

        @RecentlyNonNull
        public Builder addNetworkExtras(@RecentlyNonNull Class<Object> adapterClass, @RecentlyNonNull Bundle networkExtras) {
            this.adRequest.y(adapterClass, networkExtras);
            // The extras are always registered through y first; only when the adapter class is
            // AdMobAdapter and the bundle's "_emulatorLiveAds" flag is true is the fixed string
            // also passed to A. A missing flag reads as false, so nothing extra happens.
            if (adapterClass.equals(AdMobAdapter.class) && networkExtras.getBoolean("_emulatorLiveAds")) {
                this.adRequest.A("B3EEABB8EE11C2BE770B684D95219ECB");
            }

            return this;
        }

        @RecentlyNonNull
        public AdRequest build() {
            return new AdRequest(this);
        }


        @RecentlyNonNull
        public Builder setLocation(@RecentlyNonNull Location location) {
            this.adRequest.d(location);
            return this;
        }

        @Deprecated
        @RecentlyNonNull
        public final Builder setContentUrl(@RecentlyNonNull String contentUrl) {
            // Goes through z, the same method the constructor calls with the fixed string.
            this.adRequest.z(contentUrl);
            return this;
        }



        /**
         * These deprecated setters are final, and each forwards its argument to a different
         * one-letter method of the dz before returning this.
         */
        @Deprecated
        @RecentlyNonNull
        public final Builder setBirthday(@RecentlyNonNull Date birthday) {
            this.adRequest.a(birthday);
            return this;
        }

        @Deprecated
        @RecentlyNonNull
        public final Builder setGender(int gender) {
            this.adRequest.b(gender);
            return this;
        }

        @Deprecated
        @RecentlyNonNull
        public final Builder setChildDirected(boolean childDirected) {
            this.adRequest.c(childDirected);
            return this;
        }

        @Deprecated
        @RecentlyNonNull
        public final Builder setUnderAge(boolean underAge) {
            this.adRequest.e(underAge);
            return this;
        }
    }
}
