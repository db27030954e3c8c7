// Stands in for the maker's content-service upload library (com.nd.contentService.ContentServiceUploadEntity): what an
// upload sends (the file, its md5 and name) and where (the session and the folder path).
package com.nd.contentService;

import java.io.File;

public class ContentServiceUploadEntity {

    public File file;
    public String fileMd5;
    public String fileName;
    public String session;
    public String path;
}
