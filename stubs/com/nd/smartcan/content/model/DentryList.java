// Stands in for the maker's content-service library (com.nd.smartcan.content.model.DentryList): a page of dentries.
package com.nd.smartcan.content.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DentryList {

    @JsonProperty("items")
    private List<Dentry> dentries;

    public List<Dentry> getDentries() {
        return dentries;
    }
}
