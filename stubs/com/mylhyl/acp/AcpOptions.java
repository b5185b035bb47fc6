// Stand-in for mylhyl's permission request options (com.mylhyl.acp.AcpOptions): the permissions asked for.
package com.mylhyl.acp;

public class AcpOptions {
    final String[] permissions;

    private AcpOptions(String[] permissions) {
        this.permissions = permissions;
    }

    public static class Builder {
        private String[] permissions = new String[0];

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** The stand-in asks no one, so the messages are not shown. */
        public Builder setDeniedMessage(String deniedMessage) {
            return this;
        }

        public Builder setRationalMessage(String rationalMessage) {
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(permissions);
        }
    }
}
