set 2 4
set 23 13
set 24 6
enterMap 4
