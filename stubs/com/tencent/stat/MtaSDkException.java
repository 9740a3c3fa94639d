// Stand-in for Tencent MTA statistics (com.tencent.stat, no registry serves it): thrown when the statistics cannot start.
package com.tencent.stat;

public class MtaSDkException extends Exception {
    public MtaSDkException(String message) {
        super(message);
    }
}
