#!/usr/bin/env python3
"""Stand-in for the controller board (a device these machines lack): a loopback plug on its
serial line. Opens a pseudo-terminal, sets it raw, prints the terminal's path as its first line,
then writes back every byte it receives until it is killed."""
import os
import pty
import tty

master, slave = pty.openpty()
tty.setraw(slave)  # the slave stays open here, so the line stays up between the app's opens
print(os.ttyname(slave), flush=True)
while True:
    os.write(master, os.read(master, 4096))
