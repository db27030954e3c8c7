// Stands in for the maker's content-service upload library (com.nd.contentService.ContentServiceException): an upload
// that can't start.
package com.nd.contentService;

public class ContentServiceException extends Exception {

    public ContentServiceException(String message) {
        super(message);
    }
}
