/*
 * Listens for UDP datagrams on ports 9200 to 9203, one thread per port, and prints each datagram's
 * size and source address and port, followed by a hex dump.
 */
package uk.co.ixralin.tini.wap.dev;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import uk.co.ixralin.tini.wap.WAPUtils;

public final class PacketListener {

	public static void main(String[] args) {
		PacketListener pl = new PacketListener();
		pl.listen();
	}

	public void listen() {

		// The upper bound is exclusive, so four ports and four threads.
		for (int i = 9200; i < 9204; i++)
			new Thread(new SocketListener(i)).start();
	}

	class SocketListener implements Runnable {

		int port;

		SocketListener(int port) {
			this.port = port;
		}

		public void run() {

			System.out.println("Starting socket listener on " + port);

			try {
				DatagramPacket packet = null;
				// Datagrams longer than 1000 bytes are cut to fit.
				byte[] buffer = new byte[1000];
				DatagramSocket socket = new DatagramSocket(port);

				packet = new DatagramPacket(buffer, buffer.length);

				while (true) {
					System.out.println("Listening for datagram on " + port);
					socket.receive(packet);
					
					System.out.println("Received " + packet.getLength() + " byte datagram on " + port + " from " + packet.getAddress() + ":" + packet.getPort());
					WAPUtils.hexDump(packet.getData(), packet.getLength());
					System.out.println();
				}
			} catch (Exception e) {
				// Any failure, such as the port already being in use, ends only that port's
				// thread.
				e.printStackTrace();
			}

		}

	}

}
