#!/bin/sh
# Test network for the Talbeno managers and the TalbeNo card stand-in (run as root).
# Makes two network namespaces joined by a veth pair, with no way out of this machine:
#   talbeno-mgr   the manager, 192.168.2.1/24
#   talbeno-card  the card, 192.168.2.20/24 (the first address of Talbeno Manager 1.0's -test pool)
# Each has a default route on its veth, for the 255.255.255.255 broadcasts of DHCP.
# The DHCP server of Talbeno Manager 1.0 names InetAddress.getLocalHost() as the boot server,
# so in talbeno-mgr this host's name resolves to 192.168.2.1 ("ip netns exec" reads
# /etc/netns/talbeno-mgr/hosts instead of /etc/hosts).
#   netns.sh        make them
#   netns.sh down   remove them
set -e
if [ "$1" = down ]; then
    ip netns del talbeno-mgr 2>/dev/null || true
    ip netns del talbeno-card 2>/dev/null || true
    rm -rf /etc/netns/talbeno-mgr
    exit 0
fi
ip netns add talbeno-mgr
ip netns add talbeno-card
ip link add tbmgr0 type veth peer name tbcard0
ip link set tbmgr0 netns talbeno-mgr
ip link set tbcard0 netns talbeno-card
ip -n talbeno-mgr addr add 192.168.2.1/24 brd + dev tbmgr0
ip -n talbeno-card addr add 192.168.2.20/24 brd + dev tbcard0
for ns in talbeno-mgr talbeno-card; do
    ip -n $ns link set lo up
done
ip -n talbeno-mgr link set tbmgr0 up
ip -n talbeno-card link set tbcard0 up
ip -n talbeno-mgr route add default dev tbmgr0
ip -n talbeno-card route add default dev tbcard0
mkdir -p /etc/netns/talbeno-mgr
printf '127.0.0.1 localhost\n192.168.2.1 %s\n' "$(hostname)" > /etc/netns/talbeno-mgr/hosts
