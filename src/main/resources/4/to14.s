set 2 14
set 23 11
set 24 6
enterMap 14
