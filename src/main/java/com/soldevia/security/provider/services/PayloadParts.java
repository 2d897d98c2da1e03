package com.soldevia.security.provider.services;

class PayloadParts {
    private final byte[] header = new byte[16];
    private final byte[] body;

    public PayloadParts(byte[] content) {
        /*the body starts at offset 70 and runs to the end*/
        body = new byte[content.length - 70];

        /*copy the header from the file*/
        System.arraycopy(content, 6, header, 0, header.length);
        System.arraycopy(content, 70, body, 0, body.length);
    }

    public byte[] getHeader() {
        return header;
    }

    public byte[] getBody() {
        return body;
    }
}
