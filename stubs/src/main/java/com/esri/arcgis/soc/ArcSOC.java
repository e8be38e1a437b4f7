// Stand-in for the native service container: answers each request frame with the frame itself.
package com.esri.arcgis.soc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/** Container process of one service: reads frames [int kind][int length][bytes] from stdin until EOF. */
public final class ArcSOC {

  private ArcSOC() {
  }

  public static void main(String[] args) throws IOException {
    DataInputStream in = new DataInputStream(new BufferedInputStream(System.in));
    DataOutputStream out = new DataOutputStream(new BufferedOutputStream(System.out));
    while (true) {
      int kind;
      try {
        kind = in.readInt();
      } catch (EOFException e) {
        return;
      }
      byte[] data = new byte[in.readInt()];
      in.readFully(data);
      out.writeInt(kind);
      out.writeInt(data.length);
      out.write(data);
      out.flush();
    }
  }
}
