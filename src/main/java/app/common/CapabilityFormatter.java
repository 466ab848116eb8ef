/*
 * Renders RCS contact capabilities as text. formatCapabilities turns one Capability into quoted
 * service descriptions joined by "/", and formatCapabilityMap builds contact=description pairs
 * joined by "," and wraps the whole string in double quotes.
 */
package app.common;

import com.hihonor.rcs.contact.Capability;

import java.util.Map;

public class CapabilityFormatter {
    /**
     * capabilities is dereferenced without a check, so it must not be null. The order of the
     * checks fixes the order of the entries in the output.
     */
    public static String formatCapabilities(Capability capabilities) {
        StringBuilder builder = new StringBuilder();

        // The mmtel entry needs both audio and video support; either one alone adds nothing.
        if (capabilities.getIsSuptAc() && capabilities.getIsSuptVc()) {
            builder.append("'Service-id: org.3gpp.urn:urn-7:3gpp-"
                    + "service.ims.icsi.mmtel Version: 1.0 Media capabilities: audio, "
                    + "video, duplex'");
            builder.append("/");
        }
        if (capabilities.getIsSuptDp()) {
            builder.append("'Service-id: org.3gpp.urn:urn-7:3gpp-"
                    + "application.ims.iari.rcse.dp Version: 1.0'");
            builder.append("/");
        }
        if (capabilities.getIsSuptIm()) {
            builder.append("'Service-id: org.openmobilealliance:ChatSe"
                    + "ssion Version : 2.0'");
            builder.append("/");
        }
        if (capabilities.getIsSuptMt()) {
            builder.append("'Service-id: org.3gpp.urn:urn-7:3gpp-"
                    + "application.ims.iari.rcs.fullsfgroupchat Version: 1.0'");
            builder.append("/");
        }
        if (capabilities.getIsSuptFt()) {
            builder.append("'Service-id: org.openmobilealliance:File-"
                    + "Transfer Version: 2.0'");
            builder.append("/");
        }
        if (capabilities.getIsSuptFtViaHttp()) {
            builder.append("'Service-id: org.openmobilealliance:File-"
                    + "Transfer-HTTP Version: 1.0'");
            builder.append("/");
        }
        // Drops the trailing "/". If nothing is supported, the result is 'Not_Provisioned'. For
        // example, IM plus FT only gives the ChatSession entry, then "/", then the File-Transfer
        // entry.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        } else {
            builder.append("'Not_Provisioned'");
        }

        return builder.toString();
    }
    /**
     * A null or empty map returns "" with no quotes. Pairs follow the map's iteration order, and a
     * null Capability value throws from formatCapabilities.
     */
    public static String formatCapabilityMap(Map<String, Capability> contacts) {
        StringBuilder builder = new StringBuilder();
        if (contacts != null && !contacts.isEmpty()) {
            for (Map.Entry<String, Capability> entry : contacts.entrySet()) {
                String contact = entry.getKey();
                Capability capabilities = entry.getValue();

                builder.append(contact);
                builder.append("=");
                String message = formatCapabilities(capabilities);
                builder.append(message);
                builder.append(",");
            }

            // After at least one entry this removes the trailing comma. For example, {a -> nothing
            // supported} becomes "a='Not_Provisioned'", which is then quoted.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }

            builder.insert(0, "\"");
            builder.append("\"");
        }

        return builder.toString();
    }
}
