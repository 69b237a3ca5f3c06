/*
 * Reads a fixed set of integer query parameters from a Vaadin request into nullable fields, and
 * writes the fields that are set back out as a query string. Each call to setFromRequest reassigns
 * every field, so a parameter that is absent or not a valid int clears any earlier value, and it
 * also keeps the request. getAsUrlParams emits fields in a fixed order joined by '&', with no
 * leading '?'. The header id can be read under either of two names but is always written as
 * "rapId", so a round trip changes the name.
 */
package eu.galnolix.pcraporty.ui;

import com.vaadin.server.VaadinRequest;

/**
 * Obsłgua parametrów przekazywanych w adresie (URI)
 *
 */
public class TUriParams {

    private static final String P_URL_REPORT_VIEW = "view";
    private static final String P_URL_RAPKONFIG_ID = "id";
    /**
     * Alternative name for the report header id; setFromRequest checks it before "rapId", while
     * getAsUrlParams never writes it.
     */
    private static final String P_URL_ROM_HEADER_ID = "rap_mar_obr";
    private static final String P_URL_RAPHEADER_ID = "rapId";

    private static final String P_URL_SKLEP_ID = "sklepId";
    private static final String P_URL_GRUPA_SKLEPOW_ID = "grupaSklepowId";

    /**
     * Placeholders are filled with the parameter name, its raw value and the client's remote
     * address.
     */
    private static final String ERROR_PARAMETER = "Niepoprawna wartość parametru %s = %s z adresu %s";

    private TUiView uiView;
    private Long rapKonfigId;
    private Long rapHeaderId;
    private Long sklepId;
    private Long grupaSklepowId;

    private VaadinRequest request;

    public TUiView getUiView() {
        return uiView;
    }

    public TUriParams setUiView(TUiView typeView) {
        uiView = typeView;
        return this;
    }

    public Object getRapKonfigId() {
        return rapKonfigId;
    }

    public TUriParams setRapKonfigId(Long id) {
        rapKonfigId = id;
        return this;
    }

    public Long getRapHeaderId() {
        return rapHeaderId;
    }

    public void setRapHeaderId(Long headerId) {
        rapHeaderId = headerId;
    }

    public Long getSklepId() {
        return sklepId;
    }

    public void setSklepId(Long sklepId) {
        this.sklepId = sklepId;
    }

    public Long getGrupaSklepowId() {
        return grupaSklepowId;
    }

    public void setGrupaSklepowId(Long grupaSklepowId) {
        this.grupaSklepowId = grupaSklepowId;
    }

    public VaadinRequest getRequest() {
        return request;
    }

    public TUriParams setRequest(VaadinRequest request) {
        this.request = request;
        return this;
    }

    /**
     * Returns null both when the parameter is missing and when Integer.parseInt rejects it. For
     * example "12" gives 12, while "abc" or "3000000000" (beyond int range) prints a message to
     * standard output and gives null, so values are limited to int range even though the fields
     * are Long.
     */
    private Integer parseIntParam(VaadinRequest request, String paramName) {
        String value = "";
        if (request.getParameter(paramName) != null) {
            try {
                value = request.getParameter(paramName);
                return Integer.parseInt(value);
            } catch (NumberFormatException ex) {
                System.out.println(String.format(ERROR_PARAMETER, paramName, value, request.getRemoteAddr()));
            }
        }
        return null;
    }

    public void setFromRequest(VaadinRequest request) {

        Integer value = parseIntParam(request, P_URL_REPORT_VIEW);
        if (value != null) {
            uiView = TUiView.findById(value);
        } else {
            uiView = null;
        }

        value = parseIntParam(request, P_URL_RAPKONFIG_ID);
        if (value != null) {
            rapKonfigId = value.longValue();
        } else {
            rapKonfigId = null;
        }

        // The first name wins and "rapId" is consulted only when it is missing or unparseable; for
        // example rap_mar_obr=5&rapId=7 yields 5.
        value = parseIntParam(request, P_URL_ROM_HEADER_ID);
        if (value == null) {
            value = parseIntParam(request, P_URL_RAPHEADER_ID);
        }
        if (value != null) {
            rapHeaderId = value.longValue();
        } else {
            rapHeaderId = null;
        }
        
        value = parseIntParam(request, P_URL_SKLEP_ID);
        if (value != null) {
            sklepId = value.longValue();
        } else {
            sklepId = null;
        }
        
        value = parseIntParam(request, P_URL_GRUPA_SKLEPOW_ID);
        if (value != null) {
            grupaSklepowId = value.longValue();
        } else {
            grupaSklepowId = null;
        }

        // Stored after all fields are parsed, so getRequest returns the request these values came
        // from.
        setRequest(request);

    }

    /**
     * Fields are appended in a fixed order, skipping nulls, with the first flag putting '&' only
     * between pairs; for example view id 2 and rapKonfigId 10 with the rest null give
     * "view=2&id=10", and all nulls give an empty string.
     */
    public String getAsUrlParams() {

        StringBuilder sb = new StringBuilder();

        boolean first = true;
        if (uiView != null) {
            sb.append(P_URL_REPORT_VIEW + "=" + uiView.getId());
            first = false;
        }

        if (rapKonfigId != null) {
            if (!first) {
                sb.append("&");
            }
            sb.append(P_URL_RAPKONFIG_ID + "=" + rapKonfigId.intValue());
            first = false;
        }

        if (rapHeaderId != null) {
            if (!first) {
                sb.append("&");
            }
            sb.append(P_URL_RAPHEADER_ID + "=" + rapHeaderId.intValue());
            first = false;
        }
        
       
        if (sklepId != null) {
            if (!first) {
                sb.append("&");
            }
            sb.append(P_URL_SKLEP_ID + "=" + sklepId.intValue());
            first = false;
        }
        
        if (grupaSklepowId != null) {
            if (!first) {
                sb.append("&");
            }
            sb.append(P_URL_GRUPA_SKLEPOW_ID + "=" + grupaSklepowId.intValue());
            first = false;
        }

        return sb.toString();
    }

}
