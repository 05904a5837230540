set 2 12
set 23 2
set 24 6
enterMap 12
