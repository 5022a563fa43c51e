/*
 * Answers each HTTP request with the resource whose path it names, taken from the injected
 * resource source, or with 404. The request path is re-encoded, turned into a localhost URL and
 * passed through Book's name conversions before the fetch. On success the resource's stream, size
 * and MIME type become the response entity.
 */
package org.oblefen.webserver;

import android.net.Uri;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.oblefen.IResourceSource;
import org.oblefen.ResourceResponse;
import org.oblefen.epub.Book;

import java.io.IOException;

/**
 * Answers a request of the local web server with the resource of that path from the source (the
 * book shown), or 404.
 */
public class FileRequestHandler implements HttpRequestHandler {
    private final IResourceSource mSource;

    public FileRequestHandler(IResourceSource source) {
        mSource = source;
    }

    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context)
            throws HttpException, IOException {
        // getPath returns the decoded path, and it can be null; a null path is answered with 404.
        String path = Uri.parse(request.getRequestLine().getUri()).getPath();
        // Encoding with "/" allowed keeps the slashes as separators while escaping other
        // characters again, so the parsed URL has the same segments as the request.
        ResourceResponse resource = path == null ? null
                : mSource.fetch(Book.resourceName2Url(Book.url2ResourceName(Uri.parse("http://localhost" + Uri.encode(path, "/")))));
        // A resource that is found but has no data stream is treated the same as one that is not
        // found.
        if (resource == null || resource.getData() == null) {
            response.setStatusCode(HttpStatus.SC_NOT_FOUND);
            return;
        }
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContent(resource.getData());
        entity.setContentLength(resource.getSize());
        entity.setContentType(resource.getMimeType());
        response.setStatusCode(HttpStatus.SC_OK);
        response.setEntity(entity);
    }
}
