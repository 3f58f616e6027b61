<!-- Init guide: leads to the init wizard. -->
<a href="initdb.do">initdb.do</a>
