// Stand-in for the maker's content-service library (com.nd.contentService): what one upload sends,
// the local file, its md5 and name, and the session and remote path to put it under.
package com.nd.contentService;

import java.io.File;

public class ContentServiceUploadEntity {
    public File file;
    public String fileMd5;
    public String fileName;
    public String session;
    public String path;
}
