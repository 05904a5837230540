set 2 4
set 23 3
set 24 6
enterMap 4
