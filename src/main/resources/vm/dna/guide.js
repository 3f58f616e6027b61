<!-- Init guide: leads to the init wizard. -->
<div class="container" style="margin-top:30px">
	<div class="panel panel-primary">
		<div class="panel-heading"><h3 class="panel-title">系统初始化向导</h3></div>
		<div class="panel-body">
			<p>首次使用前，请为系统准备一个空的目标数据库（如 MySQL 的 dna_init），然后在初始化页面依次完成：</p>
			<ol class="list-group">
				<li class="list-group-item"><strong>1. 测试连接</strong>：填写驱动、URL、用户名和密码，连接成功后保存为数据源 init。</li>
				<li class="list-group-item"><strong>2. 建表</strong>：按初始化脚本在目标库建表、建视图并写入初始数据，进度窗口显示运行日志。</li>
				<li class="list-group-item"><strong>3. 切换数据库</strong>：系统改用目标库，连接参数写入 jdbc.properties。</li>
			</ol>
			<a class="btn btn-primary" href="initdb.do">进入初始化页面</a>
		</div>
	</div>
</div>
